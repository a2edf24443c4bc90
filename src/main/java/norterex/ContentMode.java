package norterex;

/**
 * How the content of a file is read when it is checked against the index.
 */
public enum ContentMode {
    DEFAULT
}
