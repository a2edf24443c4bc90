/*
 * Renders Markdown into a LogEntry line by line. Fenced code toggles a code state whose lines go
 * out as detail text, headings become bold and list markers become a bullet sign. All other text
 * goes through inline matching of bold, italic, code spans, links and hash-like tokens, which the
 * ThreadResolver may turn into links.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Renders Markdown text (headings, lists, code blocks, bold, italic, code spans and links) as styled text.
 */
final class MarkdownRenderer {
    /**
     * Groups by alternative: 1 and 2 bold, 3 and 4 italic, 5 code span, 6 and 7 link text and
     * target, 8 a '#' with 7 to 40 hex digits. Bold is tried before single-star italic so "**a**"
     * is not read as italics.
     */
    private static final Pattern INLINE = Pattern.compile(
            "\\*\\*(.+?)\\*\\*|__(.+?)__|\\*(.+?)\\*|_(.+?)_|`([^`]+)`|\\[([^\\]]+)\\]\\(([^)\\s]+)\\)|(#[0-9a-fA-F]{7,40})\\b");

    private MarkdownRenderer() {
    }

    public static void render(@NotNull String markdown, @NotNull LogEntry target, @NotNull ThreadResolver resolver) {
        boolean inCode = false;
        boolean first = true;
        // CRLF is normalized first; the -1 limit keeps trailing empty strings, so blank lines at
        // the end still produce line breaks.
        for (String line : markdown.replace("\r\n", "\n").split("\n", -1)) {
            // Breaks go between lines, not after the last one, e.g. "a\nb" gives one break.
            if (!first) {
                target.appendLines(1);
            }
            first = false;
            // The fence line itself is not rendered, though the break before it has already been
            // appended.
            if (line.trim().startsWith("```")) {
                inCode = !inCode;
                continue;
            }
            if (inCode) {
                target.appendDetail(line);
                continue;
            }
            final String trimmed = line.stripLeading();
            // Only a run of '#' followed by a space is a heading, e.g. "## Title" becomes bold
            // "Title" while "#123" stays plain text.
            if (trimmed.startsWith("#") && trimmed.replaceFirst("^#+", "").startsWith(" ")) {
                target.appendBold(trimmed.replaceFirst("^#+\\s*", ""));
            } else if (trimmed.startsWith("- ") || trimmed.startsWith("* ") || trimmed.startsWith("+ ")) {
                // Keeps the original indentation in front of the bullet; only the two-character
                // marker is replaced.
                target.append(line.substring(0, line.length() - trimmed.length()) + "\u2022 ");
                renderInline(trimmed.substring(2), target, resolver);
            } else {
                renderInline(line, target, resolver);
            }
        }
    }

    /**
     * Copies the text between matches unchanged and the rest after the last match; pos holds the
     * end of the previous match.
     */
    private static void renderInline(@NotNull String text, @NotNull LogEntry target, @NotNull ThreadResolver resolver) {
        final Matcher matcher = INLINE.matcher(text);
        int pos = 0;
        while (matcher.find()) {
            target.append(text.substring(pos, matcher.start()));
            if (matcher.group(1) != null || matcher.group(2) != null) {
                target.appendBold(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            } else if (matcher.group(3) != null || matcher.group(4) != null) {
                target.appendItalic(matcher.group(3) != null ? matcher.group(3) : matcher.group(4));
            } else if (matcher.group(5) != null) {
                target.appendDetail(matcher.group(5));
            } else if (matcher.group(6) != null) {
                target.appendLink(matcher.group(6), matcher.group(7));
            } else {
                // When the resolver gives null, the token is written as plain text.
                final String link = resolver.createLink(matcher.group(8));
                if (link != null) {
                    target.appendLink(matcher.group(8), link);
                } else {
                    target.append(matcher.group(8));
                }
            }
            pos = matcher.end();
        }
        target.append(text.substring(pos));
    }
}
