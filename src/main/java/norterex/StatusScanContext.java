package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a status scan reads from the repository: its index, its content filters and whether sparse checkout is on.
 */
public final class StatusScanContext {
    @NotNull
    private final IndexFile index;
    @NotNull
    private final FilterFactory filterFactory;
    private final boolean sparse;

    /**
     * All fields are final, so the context keeps the index, filters and sparse flag it was built
     * with.
     */
    public StatusScanContext(@NotNull IndexFile index, @NotNull FilterFactory filterFactory, boolean sparse) {
        this.index = index;
        this.filterFactory = filterFactory;
        this.sparse = sparse;
    }

    @NotNull
    public IndexFile getIndex() {
        return index;
    }

    @NotNull
    public FilterFactory getFilterFactory() {
        return filterFactory;
    }

    public boolean isSparse() {
        return sparse;
    }
}
