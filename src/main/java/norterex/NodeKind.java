package norterex;

/**
 * The kind of a node: a repository, or a commit that only supports the graph's layout.
 */
public enum NodeKind {
    /**
     * The constant names are kept as they stand; name() and valueOf depend on them.
     */
    REPOSITORY,
    auxiliary
}
