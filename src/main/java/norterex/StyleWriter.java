/*
 * Copies text into a log entry piece by piece. Each #word match is offered to the resolver; for
 * every link it returns, the plain text before the match is appended and the match itself becomes
 * the link's text. Whatever follows the last linked match is appended at the end.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes a pull request text to a log entry, turning the references in it into links.
 */
public final class StyleWriter {
    private static final Pattern REFERENCE = Pattern.compile("#(\\w+)");

    private StyleWriter() {
    }

    public static void write(@Nullable String text, @NotNull LogEntry entry, @NotNull ThreadResolver resolver) {
        if (text == null) {
            return;
        }
        final Matcher matcher = REFERENCE.matcher(text);
        int start = 0;
        while (matcher.find()) {
            final String link = resolver.createLink(matcher.group(1));
            // An unresolved match leaves start where it is, so it stays inside the next plain
            // chunk and is written as ordinary text.
            if (link == null) {
                continue;
            }
            entry.append(text.substring(start, matcher.start()));
            entry.appendLink(matcher.group(), link);
            start = matcher.end();
        }
        entry.append(text.substring(start));
    }
}
