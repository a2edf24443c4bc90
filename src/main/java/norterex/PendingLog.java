/*
 * Holds the inputs of one log refresh as a value. The constructor copies the three id sets.
 * isEquivalent compares every field except generation, so a caller can tell whether a newer
 * refresh would build the same log as an older one and skip it.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A log refresh that is prepared but not run yet: the refs to show, the commits to read anew, to show in any case and
 * to start the query from, and how the log is to be built. Later refreshes have a higher generation.
 */
public final class PendingLog {
    @Nullable
    private final LogRefs refs;
    @NotNull
    private final Set<ObjectId> invalidatedIds;
    @NotNull
    private final Set<ObjectId> preselectedIds;
    @NotNull
    private final Set<ObjectId> queryRoots;
    @NotNull
    private final LogOptions options;
    @NotNull
    private final AncestryMode ancestryMode;
    @NotNull
    private final SortMode sortMode;
    private final boolean fullRefresh;
    @NotNull
    private final CacheTimeout cacheTimeout;
    private final int limit;
    private final int generation;

    public PendingLog(@Nullable LogRefs refs, @NotNull Set<ObjectId> invalidatedIds, @NotNull Set<ObjectId> preselectedIds,
                      @NotNull Set<ObjectId> queryRoots, @NotNull LogOptions options, @NotNull AncestryMode ancestryMode,
                      @NotNull SortMode sortMode, boolean fullRefresh, @NotNull CacheTimeout cacheTimeout, int limit, int generation) {
        this.refs = refs;
        // Set.copyOf makes an unmodifiable copy, so later changes to the caller's set do not
        // change this refresh; it throws on null elements.
        this.invalidatedIds = Set.copyOf(invalidatedIds);
        this.preselectedIds = Set.copyOf(preselectedIds);
        this.queryRoots = Set.copyOf(queryRoots);
        this.options = options;
        this.ancestryMode = ancestryMode;
        this.sortMode = sortMode;
        this.fullRefresh = fullRefresh;
        this.cacheTimeout = cacheTimeout;
        this.limit = limit;
        this.generation = generation;
    }

    /** Whether both refreshes would build the same log, whatever their generation. */
    public static boolean isEquivalent(@Nullable PendingLog a, @Nullable PendingLog b) {
        // Two nulls count as equivalent; one null and one non-null do not.
        if (a == null || b == null) {
            return a == b;
        }
        // The sets are compared by content and refs with equals, but options, ancestryMode,
        // sortMode and cacheTimeout are compared with ==, by reference. Generation is not
        // compared, so two refreshes of generation 3 and 7 with equal fields are equivalent.
        return a.fullRefresh == b.fullRefresh && a.limit == b.limit && Objects.equals(a.refs, b.refs)
               && a.invalidatedIds.equals(b.invalidatedIds) && a.preselectedIds.equals(b.preselectedIds)
               && a.queryRoots.equals(b.queryRoots) && a.options == b.options && a.ancestryMode == b.ancestryMode
               && a.sortMode == b.sortMode && a.cacheTimeout == b.cacheTimeout;
    }

    @Nullable
    public LogRefs getRefs() {
        return refs;
    }

    @NotNull
    public Set<ObjectId> getInvalidatedIds() {
        return invalidatedIds;
    }

    @NotNull
    public Set<ObjectId> getPreselectedIds() {
        return preselectedIds;
    }

    @NotNull
    public Set<ObjectId> getQueryRoots() {
        return queryRoots;
    }

    @NotNull
    public AncestryMode getAncestryMode() {
        return ancestryMode;
    }

    @NotNull
    public SortMode getSortMode() {
        return sortMode;
    }

    public boolean isFullRefresh() {
        return fullRefresh;
    }

    @NotNull
    public CacheTimeout getCacheTimeout() {
        return cacheTimeout;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Later refreshes have a higher value; it has no part in isEquivalent.
     */
    public int getGeneration() {
        return generation;
    }
}
