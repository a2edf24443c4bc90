package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Splitting texts into lines and trimming them.
 */
public final class TextUtils {
    private TextUtils() {
    }

    /**
     * The lines of the text, split at "\n", "\r\n" or "\r"; a line break at the very end starts no further line.
     *
     * @param keepLineBreaks whether each line keeps its line break
     */
    @NotNull
    public static List<String> splitLines(@NotNull String text, boolean keepLineBreaks) {
        // Example: "a\r\nb\rc\n" gives a, b, c; with keepLineBreaks it gives "a\r\n", "b\r",
        // "c\n". Empty text gives an empty list, and a lone "\n" gives one empty line.
        final List<String> lines = new ArrayList<>();
        int start = 0;
        int i = 0;
        while (i < text.length()) {
            final char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                // "\r\n" counts as one break, so it never yields an empty line between the \r and
                // the \n.
                final int breakEnd = c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n' ? i + 2 : i + 1;
                lines.add(text.substring(start, keepLineBreaks ? breakEnd : i));
                start = breakEnd;
                i = breakEnd;
            } else {
                i++;
            }
        }
        // Text after the last break forms a final line; a trailing break adds none.
        if (start < text.length()) {
            lines.add(text.substring(start));
        }
        return lines;
    }

    @NotNull
    public static List<String> split(@NotNull String text, boolean keepLineBreaks) {
        return splitLines(text, keepLineBreaks);
    }

    public static boolean endsWith(@NotNull CharSequence text, @NotNull String suffix) {
        // A suffix longer than the text gives a negative offset and false, not an exception.
        final int offset = text.length() - suffix.length();
        return offset >= 0 && text.subSequence(offset, text.length()).toString().equals(suffix);
    }

    /**
     * Removes the characters of the set from the start and/or the end of the text.
     */
    @NotNull
    public static String trim(@NotNull String text, @NotNull String characters, boolean atStart, boolean atEnd) {
        int start = 0;
        int end = text.length();
        while (atStart && start < end && characters.indexOf(text.charAt(start)) >= 0) {
            start++;
        }
        // end > start keeps the loops from crossing, so text made only of set characters trims to
        // "". Example: trim("--a--", "-", true, false) gives "a--".
        while (atEnd && end > start && characters.indexOf(text.charAt(end - 1)) >= 0) {
            end--;
        }
        return text.substring(start, end);
    }
}
