package norterex;

/**
 * How a log orders its commits: {@link #DEFAULT} in the order the log request asks for, {@link #FIXED} always in
 * the default order.
 */
public enum SyncMode {
    DEFAULT, FIXED
}
