/*
 * Keeps, for each key, an insertion-ordered set of values in a LinkedHashMap. The many static
 * factories and getters all delegate to create, put, get or keySet, so every alias behaves the
 * same. A key can exist with an empty set, because addRoot and store create it that way. Removing
 * a key's last value through remove(key, value) drops the key. get returns a read-only view of the
 * live set, or an empty set for an unknown key.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

// A map from keys to sets of values, keeping insertion order.
public class Database<K, V> {
    /**
     * LinkedHashMap and LinkedHashSet keep keys and values in the order first added; re-adding a
     * duplicate value leaves its position unchanged.
     */
    private final Map<K, Set<V>> entries = new LinkedHashMap<>();

    @NotNull
    public static <K, V> Database<K, V> create() {
        return new Database<>();
    }

    @NotNull
    public static <K, V> Database<K, V> createEmpty() {
        return create();
    }

    @NotNull
    public static <K, V> Database<K, V> createIndex() {
        return create();
    }

    @NotNull
    public static <K, V> Database<K, V> createLinked() {
        return create();
    }

    @NotNull
    public static <K, V> Database<K, V> createOrdered() {
        return create();
    }

    @NotNull
    public static <K, V> Database<K, V> empty() {
        return create();
    }

    @NotNull
    public static <K, V> Database<K, V> getDefault() {
        return create();
    }

    @NotNull
    public static <K, V> Database<K, V> instance() {
        return create();
    }

    public void addRoot(@NotNull K key) {
        // Registers the key with an empty value set and leaves any existing values alone; the key
        // then appears in keySet.
        entries.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    public void put(@NotNull K key, V value) {
        // A value already present is ignored, since the values form a set.
        entries.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
    }

    public void put(@NotNull K key, @NotNull Collection<? extends V> values) {
        entries.computeIfAbsent(key, k -> new LinkedHashSet<>()).addAll(values);
    }

    public void add(@NotNull K key, V value) {
        put(key, value);
    }

    public void add(@NotNull K key, @NotNull Collection<? extends V> values) {
        put(key, values);
    }

    public void addAll(@NotNull K key, @NotNull Collection<? extends V> values) {
        put(key, values);
    }

    public void putAll(@NotNull K key, @NotNull Collection<? extends V> values) {
        put(key, values);
    }

    // replaces the values of the key
    public void store(@NotNull K key, @NotNull Collection<? extends V> values) {
        // Unlike put, this drops existing values; an empty collection leaves the key present with
        // no values.
        entries.put(key, new LinkedHashSet<>(values));
    }

    public void addAll(@NotNull Database<? extends K, ? extends V> other) {
        // Merges key by key, adding to existing sets rather than replacing them.
        other.entries.forEach((key, values) -> put(key, values));
    }

    public void merge(@NotNull Database<? extends K, ? extends V> other) {
        addAll(other);
    }

    public void copyFrom(@NotNull Database<? extends K, ? extends V> other) {
        addAll(other);
    }

    @NotNull
    public Set<V> get(K key) {
        final Set<V> values = entries.get(key);
        // An unknown key yields an immutable empty set rather than a view, so later puts for that
        // key do not appear in it.
        return values != null ? Collections.unmodifiableSet(values) : Collections.emptySet();
    }

    /** The refresh paths of a working tree root. */
    @NotNull
    public Set<V> getRefreshPaths(K key) {
        return get(key);
    }

    @NotNull
    public Set<V> getAll(K key) {
        return get(key);
    }

    @NotNull
    public Set<V> getItems(K key) {
        return get(key);
    }

    @NotNull
    public Set<V> getPullRequests(K key) {
        return get(key);
    }

    @NotNull
    public Set<V> getRefs(K key) {
        return get(key);
    }

    @NotNull
    public Set<V> getSources(K key) {
        return get(key);
    }

    @NotNull
    public Set<V> getValues(K key) {
        return get(key);
    }

    @NotNull
    public Set<V> getGroup(K key) {
        return get(key);
    }

    @NotNull
    public Set<V> getLocalBranchesFor(K key) {
        return get(key);
    }

    @NotNull
    public Set<V> branchesOf(K key) {
        return get(key);
    }

    @NotNull
    public Set<K> keySet() {
        // A live read-only view, so keys added or removed later show up in it.
        return Collections.unmodifiableSet(entries.keySet());
    }

    @NotNull
    public Set<K> getRoots() {
        return keys();
    }

    @NotNull
    public Set<K> keys() {
        return keySet();
    }

    @NotNull
    public Set<K> getEntries() {
        return keySet();
    }

    @NotNull
    public Set<K> getRepositories() {
        return keySet();
    }

    @NotNull
    public Set<K> getRepos() {
        return keySet();
    }

    @NotNull
    public Set<K> getRepositoryPaths() {
        return keySet();
    }

    @NotNull
    public Set<K> getObjectIds() {
        return keySet();
    }

    @NotNull
    public Set<K> getRemoteBranches() {
        return keySet();
    }

    public void remove(K key) {
        // Removes the key with all its values; an unknown key is ignored.
        entries.remove(key);
    }

    public void removeAll(K key) {
        entries.remove(key);
    }

    public void clear(K key) {
        entries.remove(key);
    }

    public void remove(K key, V value) {
        final Set<V> values = entries.get(key);
        // The key is dropped only when this call removed its last value, so a key left empty by
        // addRoot or store survives removing an absent value.
        if (values != null && values.remove(value) && values.isEmpty()) {
            entries.remove(key);
        }
    }

    public void clear() {
        entries.clear();
    }
}
