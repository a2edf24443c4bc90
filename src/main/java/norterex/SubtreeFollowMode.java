package norterex;

/**
 * Whether the history of a path follows it into the subtrees that were merged into the repository.
 */
public enum SubtreeFollowMode {
    FOLLOW,
    DONT_FOLLOW,
    /** The repository has no subtrees to follow; never stored. */
    UNSUPPORTED
}
