/*
 * Accumulates the text of a dialog description. append adds raw text, appendLine starts its line
 * on a fresh line, and toString strips leading and trailing whitespace.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the lines of a dialog's description.
 */
public final class DescriptionBuilder {
    private final StringBuilder text = new StringBuilder();

    @NotNull
    public DescriptionBuilder append(@NotNull String part) {
        text.append(part);
        return this;
    }

    @NotNull
    public DescriptionBuilder appendLine(@NotNull String line) {
        // Example: append("a") then appendLine("b") gives "a\nb\n", and toString returns "a\nb".
        // No newline is inserted when the text is still empty.
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
        text.append(line).append('\n');
        return this;
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    @NotNull
    @Override
    public String toString() {
        return text.toString().strip();
    }
}
