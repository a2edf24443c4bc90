package norterex;

/**
 * How the commits of the log are ordered.
 */
public enum CommitSortOrder {
    /** The commits of a branch are kept together. */
    GROUPED_BY_BRANCH,
    /** The commits are ordered by date only. */
    UNGROUPED
}
