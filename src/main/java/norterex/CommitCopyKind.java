package norterex;

/**
 * What the changed files of a commit show as a whole: plain changes, renames or copies.
 */
public enum CommitCopyKind {
    NONE, RENAME, COPY
}
