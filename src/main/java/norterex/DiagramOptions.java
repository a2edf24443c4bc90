package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the filters of the commit graph look at: the columns whose texts they match.
 */
public final class DiagramOptions {
    @NotNull private GraphColumns columns = GraphColumns.DEFAULT;

    public void setColumns(@NotNull GraphColumns columns) {
        this.columns = columns;
    }

    @NotNull
    public GraphColumns getColumns() {
        return columns;
    }
}
