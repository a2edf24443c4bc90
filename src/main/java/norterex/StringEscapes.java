/*
 * Turns a string into a readable one-line form. Backslashes, line breaks, tabs and the remaining
 * control characters become backslash escapes, and quotes are escaped too when asked. The single
 * static method walks the text once into a builder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes control characters of a text visible, e.g. for the log.
 */
public final class StringEscapes {
    private StringEscapes() {
    }

    @NotNull
    public static String escape(@NotNull String text, boolean escapeQuotes) {
        // The 8 spare chars leave room for a few escapes before the builder grows; each escape
        // adds one to five chars.
        final StringBuilder builder = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '\\' -> builder.append("\\\\");
                case '\n' -> builder.append("\\n");
                case '\r' -> builder.append("\\r");
                case '\t' -> builder.append("\\t");
                // With escapeQuotes false a quote is copied unchanged.
                case '"' -> builder.append(escapeQuotes ? "\\\"" : "\"");
                default -> {
                    if (c < ' ' || c == 0x7f) {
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
