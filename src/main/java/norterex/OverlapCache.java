package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Caches overlap results for pairs of {@link IndexKey}s. Each pair is stored once,
 * keyed by the lesser and then the greater key according to {@link IndexKey#compareWith}.
 */
public class OverlapCache {
    private final Map<IndexKey, Map<IndexKey, IndexSet>> entries;

    /**
     * Drops all results from the cache whose keys are not both contained in {@code existent}.
     */
    public void retainCommits(Set<IndexKey> existent) {
        // Pruning both levels leaves only pairs whose keys are both in existent.
        this.entries.keySet().retainAll(existent);

        for (Map<IndexKey, IndexSet> v : this.entries.values()) {
            v.keySet().retainAll(existent);
        }
    }


    /**
     * Remaps every cached set in place; the keys are left unchanged.
     */
    public void applyFilter(IndexRemapper filter) {
        for (final var relations : this.entries.values()) {
            for (var entry : relations.entrySet()) {
                entry.getValue().remap(filter);
            }
        }
    }

    final void record(IndexMapper mapper, IndexKey parent, IndexKey child, int diff) {
        // A key paired with itself is never recorded.
        int cmp = parent.compareWith(child);
        if (cmp == 0) {
            return;
        }

        // Normalizing the order means (a, b) and (b, a) share one entry, and lookup applies the
        // same ordering.
        IndexKey lesser = cmp < 0 ? parent : child;
        IndexKey greater = cmp < 0 ? child : parent;

        final var sets = this.entries.computeIfAbsent(lesser, k -> new HashMap<>());
        final var d = sets.computeIfAbsent(greater, k -> new IndexSet());

        // Repeated calls for the same pair add to the existing set rather than replacing it.
        d.addIndex(mapper.mapIndex(diff));
    }

    /**
     * Merges the cached results between {@code right} and each of the given keys.
     */
    @NotNull
    final IndexSet collect(IndexRemapper mapper, @NotNull List<IndexKey> entries, @Nullable IndexKey right) {
        // An empty key list or a missing right key gives an empty set, not an error.
        if (entries.isEmpty() || right == null) {
            return new IndexSet();
        }

        IndexSet merged = new IndexSet();
        for (IndexKey left : entries) {
            // Pairs with no cached result add an empty set.
            final var d = this.lookup(right, left);

            merged.addMapped(mapper, d);
        }
        return merged;
    }

    /**
     * Returns a copy of the cached result, if any, which connects the given keys.
     */
    @NotNull
    private IndexSet lookup(@Nullable IndexKey left, @Nullable IndexKey right) {
        if (left == null || right == null) {
            return new IndexSet();
        }

        int cmp = left.compareWith(right);
        if (cmp == 0) {
            return new IndexSet();
        }

        IndexKey lesser = cmp < 0 ? left : right;
        IndexKey greater = cmp < 0 ? right : left;

        final var result = this.entries.getOrDefault(lesser, Map.of()).get(greater);
        // A copy is returned so merging into the result cannot change the cache.
        return result == null ? new IndexSet() : result.copy();
    }

    public OverlapCache() {
        this.entries = new HashMap<>();
    }

    /**
     * Keys are copied as stored in other, so the lesser/greater order is assumed to hold there
     * already.
     */
    private void mergeFrom(IndexRemapper remap, OverlapCache other) {
        for (var kv : other.entries.entrySet()) {
            for (var kv2 : kv.getValue().entrySet()) {
                this.entries.computeIfAbsent(kv.getKey(), k -> new HashMap<>())
                        .computeIfAbsent(kv2.getKey(), k -> new IndexSet())
                        .addMapped(remap, kv2.getValue());
            }
        }
    }

    /**
     * Removes all cached results.
     */
    final void clear() {
        this.entries.clear();
    }
}
