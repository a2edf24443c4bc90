package norterex;

/**
 * Which tags of a group are kept when groups are merged: those older or equal, or all.
 */
public enum TagMergeMode {
    olderEqual,
    all
}
