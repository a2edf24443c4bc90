package norterex;

/**
 * How the log of a window is loaded again.
 */
public enum LoadMode {
    DEFAULT
}
