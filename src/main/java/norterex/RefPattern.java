/*
 * Wraps a compiled regex with an optional identifier prefix for matching branch refs by full name.
 * parse reads a comma-separated config string, where a backslash before a comma keeps the comma
 * inside one pattern, and toConfigString writes that same format back. findName returns the regex
 * group "name" of a full match, or the short name if that group is absent. simplifyPattern turns a
 * pattern into a shorter form for display.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefPattern {
    public static RefPattern of(
        @NotNull final Pattern pattern,
        @Nullable final String prefix) {
        return new RefPattern(pattern, prefix);
    }

    @NotNull
    public static List parse(@Nullable final String s) throws IOException {
        if (s == null) {
            final List r = Collections.emptyList();
            return r;
        }

        final List<String> elements = new ArrayList<>();
        for (final String e: s.split(",")) {
            if (elements.size() > 0 && elements.getLast().endsWith("\\")) {
                final String lastElement = elements.removeLast();
                elements.add(lastElement.substring(0, lastElement.length() - 1) + "," + e);
            } else {
                elements.add(e);
            }
        }

        final List patterns = new ArrayList<>();
        for (final String element: elements) {
            // Any invalid regex aborts the whole parse with an IOException from parseOne.
            patterns.add(parseOne(element));
        }

        return patterns;
    }

    public static String toConfigString(@NotNull final List patterns) {
        return ((List<RefPattern>) patterns)
            .stream()
            .map(p -> {
                final String s = p.getPatternString();
                // Commas are escaped with a backslash and a prefix is written with a colon, so
                // parse can rebuild the same list.
                return (p.prefix != null ? p.prefix + ":" : "") + s.replace(",", "\\,");
            })
            .collect(Collectors.joining(","));
    }

    /**
     * Keeps only the text after the last slash when that slash is not at position 0, and shows
     * common capture groups as *; for example refs/tags/v(.*) becomes v*.
     */
    public static String simplifyPattern(@NotNull final RefPattern pattern) {
        String r = pattern.pattern.pattern();
        final int slashIndex = r.lastIndexOf("/");
        if (slashIndex > 0) {
            r = r.substring(slashIndex + 1);
        }

        return r
            .replace("(.*)", "*")
            .replace("(.+)", "*")
            .replace("(?<name>.*)", "*");
    }

    private final Pattern pattern;
    private final String prefix;

    private RefPattern(
        @NotNull final Pattern pattern,
        @Nullable final String prefix) {
        this.pattern = pattern;
        this.prefix = prefix;
    }

    @Override
    public String toString() {
        return (prefix != null ? prefix + ":" : "") + pattern.pattern();
    }

    @NotNull
    public String getPatternString() {
        final String r = pattern.pattern();
        return r;
    }

    @Nullable
    public String getPrefix() {
        return prefix;
    }

    @NotNull
    public Matcher matcher(final String name) {
        final Matcher r = pattern.matcher(name);
        return r;
    }

    @Nullable
    public String findName(@NotNull final Branch refInfo) {
        final Matcher m = matcher(refInfo.getFullName());
        if (!m.matches()) {
            return null;
        }

        String r = null;
        try {
            r = m.group("name");
        } catch (final IllegalArgumentException e) {
            // empty on purpose
        }
        if (r == null) {
            r = refInfo.getShortName();
        }
        return r;
    }

    /**
     * A prefix is taken only when the first colon is at index 1 or later and the text before it is
     * an identifier. So tags:v.* gives prefix tags and regex v.*, while a leading colon or
     * non-identifier text keeps the whole element as the regex.
     */
    private static RefPattern parseOne(@NotNull final String element) throws IOException {
        String prefix = null;
        final int colonIndex = element.indexOf(":");
        String expr = element;
        if (colonIndex >= 1) {
            final String v = element.substring(0, colonIndex);
            if (isIdentifier(v)) {
                prefix = v;
                expr = element.substring(colonIndex + 1);
            }
        }

        try {
            return new RefPattern(Pattern.compile(expr), prefix);
        } catch (final PatternSyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII ones.
     */
    private static boolean isIdentifier(@NotNull final String s) {
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }
}
