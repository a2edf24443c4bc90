package norterex;

/**
 * Whether the index or the working tree of a repository holds changes.
 */
public enum ChangeStatus {
    NONE, CHANGED, CONFLICTED
}
