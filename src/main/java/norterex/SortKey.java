package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A column by which the rows of a table are sorted, and the direction.
 */
public final class SortKey {
    @NotNull
    private final String column;
    private final boolean ascending;

    public SortKey(@NotNull String column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    @NotNull
    public String getColumn() {
        return column;
    }

    public boolean isAscending() {
        return ascending;
    }
}
