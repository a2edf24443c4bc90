package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A text that a {@link Differ} compares, with the syntax it is written in.
 */
final class TextInput {
    @NotNull
    private final TextLines lines;
    @NotNull
    private final ParentRef syntax;

    private TextInput(@NotNull TextLines lines, @NotNull ParentRef syntax) {
        this.lines = lines;
        this.syntax = syntax;
    }

    @NotNull
    static TextInput of(@NotNull TextLines lines, @NotNull ParentRef syntax) {
        return new TextInput(lines, syntax);
    }

    @NotNull
    TextLines getLines() {
        return lines;
    }

    @NotNull
    ParentRef getSyntax() {
        return syntax;
    }
}
