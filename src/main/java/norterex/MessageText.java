package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Prepares commit and tag messages for display.
 */
public final class MessageText {
    private MessageText() {
    }

    /** The message with "\n" as line breaks and without trailing white space at the line ends. */
    @NotNull
    public static String normalize(@NotNull String message) {
        final String[] lines = message.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
        final StringBuilder result = new StringBuilder();
        for (String line : lines) {
            if (result.length() > 0) {
                result.append('\n');
            }
            result.append(line.stripTrailing());
        }
        return result.toString().stripTrailing();
    }
}
