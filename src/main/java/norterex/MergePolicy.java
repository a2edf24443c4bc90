package norterex;

/**
 * Which parents of a merge commit a path history follows.
 */
public enum MergePolicy {
    /** Only the first parent, like {@code --first-parent}. */
    FIRST_PARENT,
    /** All parents. */
    ALL_PARENTS,
    /** The first parent also when another parent has the path unchanged. */
    FORCE_FIRST_PARENT,
    /** The first parent unless the path was added there. */
    FIRST_PARENT_FOR_EXISTING
}
