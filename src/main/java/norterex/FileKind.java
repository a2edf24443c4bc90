package norterex;

/**
 * What a path is in the file system.
 */
public enum FileKind {
    FILE, DIR, SYMLINK, UNKNOWN, NONE
}
