package norterex;

/**
 * How the commits of the log are ordered.
 */
public enum CommitSortOrder {
    /** The commits of a branch are kept together. */
    GROUPED_BY_BRANCH,
    /** The commits are ordered by date only. */
    UNGROUPED;

    /** The order the graph engine sorts the commits in. */
    public int getOrder() {
        return this == GROUPED_BY_BRANCH ? CommitGraphEngine.ORDER_TOPOLOGICAL : CommitGraphEngine.ORDER_DATE;
    }
}
