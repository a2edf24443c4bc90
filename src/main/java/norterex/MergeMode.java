package norterex;

/**
 * How a merge is made: the fast-forward options of git merge, and what a merge of a commit would do.
 */
public enum MergeMode {
    FF_ONLY,
    NO_FF,
    regular,
    fastForward,
    noop
}
