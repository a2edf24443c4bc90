/*
 * Holds the lines of a text that a Differ compares. The factory builds the input from the lines
 * alone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A text that a {@link Differ} compares.
 */
final class TextInput {
    @NotNull
    private final TextLines lines;

    private TextInput(@NotNull TextLines lines) {
        this.lines = lines;
    }

    @NotNull
    static TextInput of(@NotNull TextLines lines, @NotNull ParentRef syntax) {
        return new TextInput(lines);
    }

    @NotNull
    TextLines getLines() {
        return lines;
    }
}
