package norterex;

/**
 * Whether a push is guarded by {@code --force-with-lease}.
 */
public enum LeaseMode {
    off, withLease
}
