package norterex;

/**
 * Where a commit of the branch graph lies relative to the current branch and its upstream.
 */
public enum AheadBehindState {
    /**
     * The constant order sets ordinal() and compareTo, so reordering changes any code that relies
     * on them.
     */
    AHEAD, BEHIND, INCOMING, COMMON, AUXILIARY
}
