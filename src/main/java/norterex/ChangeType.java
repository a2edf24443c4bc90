package norterex;

/**
 * How a file changed between two trees.
 */
public enum ChangeType {
    UNCHANGED, ADDED, DELETED, MODIFIED, TYPE_CHANGED, RENAMED_EXACT, RENAMED_SIMILAR, RENAMED_MODIFIED, COPY
}
