/*
 * Turns one .gitignore line into a compiled regex and tests paths against it. parse strips
 * trailing spaces, comments, the negation mark and a trailing slash, decides whether the pattern
 * is anchored, and hands the rest to toRegex. matches then needs a full-string match, and a
 * directory when the line ended in '/'.
 */
package norterex;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One pattern line of a .gitignore file.
 */
public final class IgnoreRule {
    @NotNull
    private final String pattern;
    @NotNull
    private final Pattern regex;
    private final boolean negated;
    private final boolean directoryOnly;

    private IgnoreRule(@NotNull String pattern, @NotNull Pattern regex, boolean negated, boolean directoryOnly) {
        this.pattern = pattern;
        this.regex = regex;
        this.negated = negated;
        this.directoryOnly = directoryOnly;
    }

    /** Parses a line of a .gitignore file; gives null for blank lines and comments. */
    @Nullable
    public static IgnoreRule parse(@NotNull String line, boolean ignoreCase) throws GitException {
        String text = line;
        int end = text.length();
        // Trailing spaces are dropped unless the one before them is escaped: "foo  " becomes
        // "foo", while "foo\ " is kept and toRegex turns "\ " into a literal space.
        while (end > 0 && text.charAt(end - 1) == ' ' && (end < 2 || text.charAt(end - 2) != '\\')) {
            end--;
        }
        text = text.substring(0, end);
        if (text.isEmpty() || text.startsWith("#")) {
            return null;
        }
        boolean negated = text.startsWith("!");
        if (negated) {
            text = text.substring(1);
        } else if (text.startsWith("\\#") || text.startsWith("\\!")) {
            text = text.substring(1);
        }
        boolean directoryOnly = text.endsWith("/");
        if (directoryOnly) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.isEmpty()) {
            return null;
        }
        boolean anchored = text.indexOf('/') >= 0;
        if (text.startsWith("/")) {
            text = text.substring(1);
        }
        if (ignoreCase) {
            text = text.toLowerCase(Locale.ROOT);
        }
        try {
            String body = toRegex(text);
            return new IgnoreRule(line, Pattern.compile(anchored ? body : "(?:.*/)?" + body), negated, directoryOnly);
        } catch (PatternSyntaxException e) {
            throw new GitException("Invalid ignore pattern '" + line + "'");
        }
    }

    @NotNull
    private static String toRegex(@NotNull String glob) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            char c = glob.charAt(i);
            if (c == '*') {
                if (glob.startsWith("**/", i)) {
                    sb.append("(?:.*/)?");
                    i += 2;
                } else if (glob.startsWith("**", i) && i + 2 == glob.length()) {
                    // A trailing "**" matches everything below, slashes included; any other star
                    // stays within one path segment.
                    sb.append(".*");
                    i++;
                } else {
                    sb.append("[^/]*");
                }
            } else if (c == '?') {
                sb.append("[^/]");
            } else if (c == '[') {
                int close = glob.indexOf(']', i + 1);
                if (close < 0) {
                    sb.append("\\[");
                } else {
                    String set = glob.substring(i + 1, close);
                    // A bracket set is copied as a regex class, with a leading '!' turned into
                    // '^'. A set the regex engine rejects ends up as the GitException in parse.
                    sb.append('[').append(set.startsWith("!") ? "^" + set.substring(1) : set).append(']');
                    i = close;
                }
            } else if (c == '\\' && i + 1 < glob.length()) {
                sb.append(Pattern.quote(String.valueOf(glob.charAt(++i))));
            } else {
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return sb.toString();
    }

    /** Whether the path, relative to the directory of the ignore file and with '/' as separator, matches. */
    public boolean matches(@NotNull String path, boolean isDirectory) {
        return (!directoryOnly || isDirectory) && regex.matcher(path).matches();
    }

    public boolean isNegated() {
        return negated;
    }

    @Override
    public String toString() {
        return pattern;
    }
}
