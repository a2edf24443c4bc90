package norterex;

/**
 * How a file table presents its files: STANDARD lists them with a check box each.
 */
public enum FileTableMode {
    STANDARD
}
