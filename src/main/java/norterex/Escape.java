/*
 * Turns one line into a single-line form where every control character becomes a visible escape.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes line breaks, tabs and other control characters of a line visible, for log output.
 */
final class Escape {
    private Escape() {
    }

    @NotNull
    static String escapeLine(@NotNull String line) {
        // Eight spare characters are reserved because each escape makes the output longer than the
        // input.
        final StringBuilder builder = new StringBuilder(line.length() + 8);
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            switch (c) {
                case '\r' -> builder.append("\\r");
                case '\n' -> builder.append("\\n");
                case '\t' -> builder.append("\\t");
                // The backslash is doubled so an escape in the output can't be mistaken for an
                // input that held a backslash followed by a letter.
                case '\\' -> builder.append("\\\\");
                default -> {
                    if (c < ' ') {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
                }
            }
        }
        return builder.toString();
    }
}
