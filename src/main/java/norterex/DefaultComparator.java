package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Orders the branches as the node-order setting says: HEAD and local branches before remote ones, or all alike.
 */
public final class DefaultComparator extends CompositeSorter {
    private final int order;

    public DefaultComparator(@NotNull Sorter base, int order) {
        super(base);
        this.order = order;
    }

    @Override
    protected int compareFirst(@NotNull Branch a, @NotNull Branch b) {
        if (order == CommitGraphEngine.NODE_ORDER_NAME) {
            return 0;
        }
        return Integer.compare(rank(a), rank(b));
    }

    private static int rank(@NotNull Branch branch) {
        if (branch.equals(Branch.HEAD)) {
            return 0;
        }
        return branch.isLocal() ? 1 : 2;
    }
}
