package norterex;

/**
 * How long cached commit data of a log may be used before it is read anew.
 */
public final class CacheTimeout {
    public static final CacheTimeout DEFAULT = new CacheTimeout(60_000);

    private final long millis;

    public CacheTimeout(long millis) {
        this.millis = millis;
    }

    @Override
    public String toString() {
        return millis + "ms";
    }
}
