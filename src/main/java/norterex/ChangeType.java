package norterex;

/**
 * How something changed: a file between two trees (ADDED ... TYPE_CHANGED), a block of lines in a diff (added ...
 * unchanged), or the files of a commit as a whole (NONE, RENAME, COPY).
 */
public enum ChangeType {
    UNCHANGED, ADDED, DELETED, MODIFIED, TYPE_CHANGED, RENAMED_EXACT, RENAMED_SIMILAR, RENAMED_MODIFIED,
    unchanged, added, removed, modified,
    NONE, RENAME, COPY
}
