package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a commit of the grouped log was classified, and its place in the log.
 */
public final class GraphParent {
    private final NodeKind kind;
    private final boolean sortByDate;
    private final long order;

    public GraphParent(@NotNull NodeKind kind, boolean sortByDate, long order) {
        this.kind = kind;
        this.sortByDate = sortByDate;
        this.order = order;
    }
}
