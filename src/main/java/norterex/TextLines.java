/*
 * Keeps a text as an unmodifiable list of lines. toString concatenates them without separators, so
 * each line carries its own terminator.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A text as its lines, each with its line terminator.
 */
public final class TextLines {
    @NotNull
    private final List<String> lines;

    private TextLines(@NotNull List<String> lines) {
        this.lines = lines;
    }

    @NotNull
    public static TextLines of(@NotNull List<String> lines) {
        // copyOf snapshots the caller's list, so later changes to it don't show here; null
        // elements are rejected.
        return new TextLines(List.copyOf(lines));
    }

    @NotNull
    public static TextLines of(@NotNull String[] lines) {
        return new TextLines(List.of(lines));
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    @NotNull
    public List<String> getLines() {
        return lines;
    }

    @Override
    public String toString() {
        return String.join("", lines);
    }
}
