package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A column by which the rows of a table are sorted, and the direction.
 */
public final class SortKey {
    @NotNull
    private final String column;

    public SortKey(@NotNull String column, boolean ascending) {
        this.column = column;
    }

    @NotNull
    public String getColumn() {
        return column;
    }
}
