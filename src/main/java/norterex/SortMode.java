package norterex;

/**
 * The order of the commits of the log: {@link #DEFAULT} as the log settings say, or topological.
 */
public enum SortMode {
    DEFAULT, TOPOLOGICAL
}
