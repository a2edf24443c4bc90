/*
 * Maps datapoint keys to integer indexes, starting from a copy of a base map, and records which
 * keys were stored so the rest can be pruned.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

final class IndexMap {

    final Map values;
    final Set written;
    final Set kept;

    public IndexMap(Map base) {
        this.values = new HashMap<>(base);
        this.written = new HashSet<>();
        this.kept = new HashSet<>();
    }

    /**
     * Returns null for an unknown key; otherwise the stored value passed through the mapper.
     */
    @Nullable
    public Integer lookup(IndexMapper map, DatapointKey key) {
        Integer raw = (Integer)this.values.get(key);
        return raw == null ? null : Integer.valueOf(map.mapIndex((int)raw));
    }

    public void retainTouched() {
        this.values.keySet().retainAll(Lists.union(new Collection[]{this.written, this.kept}));
    }

    /**
     * Marking the key as written lets retainTouched keep it; the raw value is mapped before it is
     * stored.
     */
    final void store(IndexMapper map, Datapoint item, int raw) {
        DatapointKey key = item.getKey();
        this.written.add(key);
        this.values.put(key, map.mapIndex(raw));
    }
}
