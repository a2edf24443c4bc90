package norterex;

/**
 * How many commits a node cache holds, taken when a walk over it starts.
 */
public final class CacheStatistics {
    private final int entryCount;

    public CacheStatistics(int entryCount) {
        this.entryCount = entryCount;
    }

    public int getEntryCount() {
        return entryCount;
    }

    @Override
    public String toString() {
        return entryCount + " entries";
    }
}
