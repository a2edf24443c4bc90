package norterex;

/**
 * Whether a working tree has changes, or whether that is not known yet.
 */
public enum WorkingStatus {
    clean,
    modified,
    unclear
}
