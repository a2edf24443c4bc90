package norterex;

import java.util.Comparator;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Nodes kept sorted by an int key (the topological index), found by binary search.
 */
final class TopoSortedNodes<T> {
    private final IdSortedNodes<T, Integer> nodes;

    TopoSortedNodes(int capacity, boolean ascending, boolean allowDuplicates, @NotNull ToIntFunction<T> keyOf) {
        final Comparator<Integer> order = Comparator.naturalOrder();
        this.nodes = new IdSortedNodes<>(capacity, allowDuplicates, keyOf::applyAsInt, ascending ? order : order.reversed());
    }

    public int size() {
        return nodes.size();
    }

    public T get(int index) {
        return nodes.get(index);
    }

    /** Position of the node with that key, or a negative value when there is none. */
    public int indexOfKey(int key) {
        return nodes.indexOf(key);
    }

    /** Appends without keeping the order; call {@link #sort()} afterwards. */
    public void add(T item) {
        nodes.add(item);
    }

    /** Inserts at the sorted position; false when the key is present and duplicates are not allowed. */
    public boolean insert(T item) {
        return nodes.insert(item);
    }

    public void sort() {
        nodes.sort();
    }

    public boolean isSorted() {
        return nodes.isSorted();
    }

    public void ensureCapacity(int capacity) {
        nodes.ensureCapacity(capacity);
    }
}
