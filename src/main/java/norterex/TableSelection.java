package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows selected in a table, read when they are asked for.
 */
public final class TableSelection {
    @NotNull
    private final ParentControl table;

    private TableSelection(@NotNull ParentControl table) {
        this.table = table;
    }

    @NotNull
    public static TableSelection of(@NotNull ParentControl table) {
        return new TableSelection(table);
    }

    public int getCount() {
        return table.getSelectedCount();
    }

    @NotNull
    public List getItems() {
        return table.getSelectedItems();
    }

    @NotNull
    public List getSelected() {
        return getItems();
    }
}
