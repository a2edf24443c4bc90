package norterex;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The rows selected in a table, read when they are asked for.
 */
public final class TableSelection {
    @NotNull
    private final Supplier<List> rows;

    private TableSelection(@NotNull Supplier<List> rows) {
        this.rows = rows;
    }

    @NotNull
    public static TableSelection of(@NotNull ParentControl table) {
        return new TableSelection(table::getSelectedItems);
    }

    /** The rows selected in a view that is no table, such as the graph. */
    @NotNull
    public static TableSelection of(@NotNull Supplier<List> rows) {
        return new TableSelection(rows);
    }

    public int getCount() {
        return rows.get().size();
    }

    @NotNull
    public List getItems() {
        return rows.get();
    }

    @NotNull
    public List getSelected() {
        return getItems();
    }
}
