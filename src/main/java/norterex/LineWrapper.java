package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps long lines of a text at spaces.
 */
final class LineWrapper {
    private LineWrapper() {
    }

    /**
     * Breaks each line longer than {@code maxWidth} at the last space up to {@code width}, or at {@code maxWidth}
     * if there is none.
     */
    @NotNull
    static String wrap(@NotNull String text, int width, int maxWidth) {
        final StringBuilder result = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            if (result.length() > 0) {
                result.append('\n');
            }
            while (line.length() > maxWidth) {
                int end = line.lastIndexOf(' ', width);
                if (end <= 0) {
                    end = maxWidth;
                }
                result.append(line, 0, end).append('\n');
                line = line.substring(end).stripLeading();
            }
            result.append(line);
        }
        return result.toString();
    }
}
