package norterex;

/**
 * Which sides of a conflict an index path has entries for.
 */
public enum TreeObject {
    BOTH, OURS, OURS_ONLY, THEIRS, THEIRS_ONLY
}
