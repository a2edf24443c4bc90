package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The selected rows of a table: the rows themselves and the position of the first of them.
 */
public final class RowSelector {
    @NotNull
    private final ViewerAdapter viewer;

    private RowSelector(@NotNull ViewerAdapter viewer) {
        this.viewer = viewer;
    }

    @NotNull
    public static RowSelector create(@NotNull ViewerAdapter viewer) {
        return new RowSelector(viewer);
    }

    @NotNull
    public List getSelectedItems() {
        return viewer.getSelectedItems();
    }

    /** The position of the first selected row, -1 when none is selected. */
    public int getIndex() {
        final List selected = getSelectedItems();
        return selected.isEmpty() ? -1 : viewer.getItems().indexOf(selected.getFirst());
    }
}
