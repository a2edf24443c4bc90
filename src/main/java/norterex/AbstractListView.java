package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list view that loads its entries page by page and fills its context menu on demand.
 */
public abstract class AbstractListView {
    protected final boolean includePagingBox;

    protected AbstractListView(final boolean includePagingBox) {
        this.includePagingBox = includePagingBox;
    }

    /** Loads the entries that come after {@code queryBefore} (all when null) into the callback. */
    protected abstract void loadEntries(@Nullable List queryBefore, @NotNull MenuCallback callback);

    protected abstract void loadMenu(@NotNull MenuCallback callback);

    public abstract void cancel();
}
