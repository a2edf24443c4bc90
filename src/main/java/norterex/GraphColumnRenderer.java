/*
 * Base for graph columns that cannot be sorted and that may append a head-ref arrow to a cell's
 * layout.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class GraphColumnRenderer<T> extends SortableColumnBase<T> {
    protected final ConnectorPalette config;

    protected GraphColumnRenderer(@NotNull ConnectorPalette config) {
        super("");
        this.config = config;
    }

    /**
     * Always throws, so a column of this kind must never be used for sorting.
     */
    @Override
    public final int compare(@NotNull T o1, @NotNull T o2, boolean ascending) {
        throw new GitRuntimeException();
    }

    /**
     * Returns the layout unchanged unless the head-ref triangle setting is on and the ref is the
     * head ref, in which case it is wrapped with an arrow icon.
     */
    protected CellLayout decorate(CellLayout layout, RefData ref, int denominator) {
        if (BranchRefRenderer.isHeadRefTriangleEnabled() && RefPredicates.isHeadRef(ref)) {
            ArrowIcon prefix = new ArrowIcon(true, denominator);
            return new DecoratedPainter(this, layout, prefix);
        } else {
            return layout;
        }
    }
}
