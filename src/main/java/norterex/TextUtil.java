package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small operations on texts.
 */
public final class TextUtil {
    private static final int WRAP_COLUMN = 72;

    private TextUtil() {
    }

    @Nullable
    public static String emptyToNull(@Nullable String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    public static boolean endsWithLineBreak(@Nullable String text) {
        return text != null && (text.endsWith("\n") || text.endsWith("\r"));
    }

    /**
     * @return the index of the first character of the text that is one of the characters, or -1
     */
    public static int indexOfAny(@NotNull String text, @NotNull String characters) {
        for (int i = 0; i < text.length(); i++) {
            if (characters.indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Converts line separators: the separator becomes "\n", or with {@code toSeparator} "\n" becomes the separator;
     * only the first one unless {@code all} is set.
     */
    @NotNull
    public static String replace(@NotNull String text, @NotNull String separator, boolean toSeparator, boolean all) {
        final String from = toSeparator ? "\n" : separator;
        final String to = toSeparator ? separator : "\n";
        if (all) {
            return text.replace(from, to);
        }
        final int index = text.indexOf(from);
        return index < 0 ? text : text.substring(0, index) + to + text.substring(index + from.length());
    }

    /**
     * The text on a single line: line breaks and tabs become spaces, other control characters are dropped.
     */
    @NotNull
    public static String toDisplayText(@Nullable String text) {
        if (text == null) {
            return "";
        }
        final StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                continue;
            }
            if (c == '\n' || c == '\r' || c == '\t') {
                result.append(' ');
            } else if (!Character.isISOControl(c)) {
                result.append(c);
            }
        }
        return result.toString();
    }

    @NotNull
    public static String truncate(@Nullable String text, int maxLength) {
        if (text == null) {
            return "";
        }
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - 1)) + "\u2026";
    }

    @NotNull
    public static String urlEncode(@NotNull String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Wraps the lines of the text that are longer than 72 characters at spaces.
     */
    @NotNull
    public static String wrap(@NotNull String text) {
        final StringBuilder result = new StringBuilder(text.length());
        final String[] lines = text.split("\n", -1);
        for (int l = 0; l < lines.length; l++) {
            if (l > 0) {
                result.append('\n');
            }
            String line = lines[l];
            while (line.length() > WRAP_COLUMN) {
                final int space = line.lastIndexOf(' ', WRAP_COLUMN);
                if (space <= 0) {
                    break;
                }
                result.append(line, 0, space).append('\n');
                line = line.substring(space + 1);
            }
            result.append(line);
        }
        return result.toString();
    }
}
