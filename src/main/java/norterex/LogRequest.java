package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A request to build or refresh a log: its order, the parents it follows, how long cached data is used, the special
 * handling it asks for, whether everything is to be reloaded and how many commits to load at first.
 */
public final class LogRequest {
    public static final LogRequest DEFAULT = new LogRequest(SortMode.DEFAULT, AncestryMode.DEFAULT, CacheTimeout.DEFAULT, LogFlags.NONE, false, Integer.MAX_VALUE);

    @NotNull
    private final SortMode sortMode;
    @NotNull
    private final AncestryMode ancestryMode;
    @NotNull
    private final CacheTimeout cacheTimeout;
    @NotNull
    private final LogFlags flags;
    private final boolean fullRefresh;
    private final int limit;

    private LogRequest(@NotNull SortMode sortMode, @NotNull AncestryMode ancestryMode, @NotNull CacheTimeout cacheTimeout,
                       @NotNull LogFlags flags, boolean fullRefresh, int limit) {
        this.sortMode = sortMode;
        this.ancestryMode = ancestryMode;
        this.cacheTimeout = cacheTimeout;
        this.flags = flags;
        this.fullRefresh = fullRefresh;
        this.limit = limit;
    }

    /** A request like the base one with the given flags, refresh kind and limit. */
    public LogRequest(@NotNull LogRequest base, @NotNull LogFlags flags, boolean fullRefresh, int limit) {
        this(base.sortMode, base.ancestryMode, base.cacheTimeout, flags, fullRefresh, limit);
    }

    @NotNull
    public SortMode getSortMode() {
        return sortMode;
    }

    @NotNull
    public AncestryMode getAncestryMode() {
        return ancestryMode;
    }

    @NotNull
    public CacheTimeout getCacheTimeout() {
        return cacheTimeout;
    }

    @NotNull
    public LogFlags getFlags() {
        return flags;
    }

    /** The flags that decide which branches the log shows. */
    @NotNull
    public LogFlags getFilterSettings() {
        return flags;
    }

    public boolean isFullRefresh() {
        return fullRefresh;
    }

    public int getLimit() {
        return limit;
    }
}
