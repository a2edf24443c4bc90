package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows of a table as a list, and which of them are selected.
 */
public final class ViewerAdapter {
    @NotNull
    private final ParentControl table;
    @NotNull
    private List items = new ArrayList();

    public ViewerAdapter(@NotNull ParentControl table) {
        this.table = table;
    }

    /** Shows the items; a list is kept as it is, so later changes of it are seen. */
    public void setItems(@NotNull Collection items) {
        this.items = items instanceof List list ? list : new ArrayList(items);
    }

    @NotNull
    public List getItems() {
        return items;
    }

    @NotNull
    public List getSelectedItems() {
        return table.getSelectedItems();
    }
}
