package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the text a blame table shows for a row: the row's line of the blamed file.
 */
public final class BlameViewModel {
    @NotNull
    private final BlameSource source;

    public BlameViewModel(@NotNull BlameSource source) {
        this.source = source;
    }

    @NotNull
    public String getText(@NotNull Object row) {
        return row instanceof BlameRow blameRow ? source.getLine(blameRow.getNumber()) : String.valueOf(row);
    }
}
