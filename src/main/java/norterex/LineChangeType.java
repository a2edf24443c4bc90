package norterex;

/**
 * How a block of lines in a diff changed.
 */
public enum LineChangeType {
    unchanged, added, removed, modified
}
