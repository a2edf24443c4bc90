package norterex;

import java.util.ArrayList;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Nodes kept sorted by an int key (the topological index), found by binary search.
 */
final class TopoSortedNodes<T> {
    private final ArrayList<T> items;
    private final boolean ascending;
    private final boolean allowDuplicates;
    private final ToIntFunction<T> keyOf;

    TopoSortedNodes(int capacity, boolean ascending, boolean allowDuplicates, @NotNull ToIntFunction<T> keyOf) {
        this.items = new ArrayList<>(capacity);
        this.ascending = ascending;
        this.allowDuplicates = allowDuplicates;
        this.keyOf = keyOf;
    }

    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    private int compare(int a, int b) {
        return ascending ? Integer.compare(a, b) : Integer.compare(b, a);
    }

    /** Position of the node with that key, or a negative value when there is none. */
    public int indexOfKey(int key) {
        int low = 0;
        int high = items.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int cmp = compare(keyOf.applyAsInt(items.get(mid)), key);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    /** Appends without keeping the order; call {@link #sort()} afterwards. */
    public void add(T item) {
        items.add(item);
    }

    /** Inserts at the sorted position; false when the key is present and duplicates are not allowed. */
    public boolean insert(T item) {
        int index = indexOfKey(keyOf.applyAsInt(item));
        if (index >= 0 && !allowDuplicates) {
            return false;
        }
        items.add(index >= 0 ? index : -index - 1, item);
        return true;
    }

    public void sort() {
        items.sort((a, b) -> compare(keyOf.applyAsInt(a), keyOf.applyAsInt(b)));
    }

    public boolean isSorted() {
        for (int i = 1; i < items.size(); i++) {
            int cmp = compare(keyOf.applyAsInt(items.get(i - 1)), keyOf.applyAsInt(items.get(i)));
            if (cmp > 0 || cmp == 0 && !allowDuplicates) {
                return false;
            }
        }
        return true;
    }

    public void ensureCapacity(int capacity) {
        items.ensureCapacity(capacity);
    }
}
