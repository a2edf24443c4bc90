package norterex;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Maps each key to the set of values put for it, in the order they were put.
 */
public final class BlockIndex<K, V> {
    @NotNull
    private final Map<K, Set<V>> map = new LinkedHashMap<>();

    @NotNull
    public static <K, V> BlockIndex<K, V> create() {
        return new BlockIndex<>();
    }

    private BlockIndex() {
    }

    public void put(K key, V value) {
        map.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
    }

    /** The values of the key, empty if there are none. */
    @NotNull
    public Set<V> get(K key) {
        final Set<V> values = map.get(key);
        return values != null ? values : Set.of();
    }

    public void remove(K key) {
        map.remove(key);
    }

    @NotNull
    public Set<K> keySet() {
        return map.keySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }
}
