package norterex;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Nodes kept sorted by a key (the node id), found by binary search.
 */
final class IdSortedNodes<T, K> {
    private final ArrayList<T> items;
    private final boolean allowDuplicates;
    private final Function<T, K> keyOf;
    private final Comparator<K> order;

    IdSortedNodes(int capacity, boolean allowDuplicates, @NotNull Function<T, K> keyOf, @NotNull Comparator<K> order) {
        this.items = new ArrayList<>(capacity);
        this.allowDuplicates = allowDuplicates;
        this.keyOf = keyOf;
        this.order = order;
    }

    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    /** Position of the node with that key, or a negative value when there is none. */
    public int indexOf(K key) {
        int low = 0;
        int high = items.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int cmp = order.compare(keyOf.apply(items.get(mid)), key);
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
        int index = indexOf(keyOf.apply(item));
        if (index >= 0 && !allowDuplicates) {
            return false;
        }
        items.add(index >= 0 ? index : -index - 1, item);
        return true;
    }

    public void sort() {
        items.sort((a, b) -> order.compare(keyOf.apply(a), keyOf.apply(b)));
    }

    public boolean isSorted() {
        for (int i = 1; i < items.size(); i++) {
            int cmp = order.compare(keyOf.apply(items.get(i - 1)), keyOf.apply(items.get(i)));
            if (cmp > 0 || cmp == 0 && !allowDuplicates) {
                return false;
            }
        }
        return true;
    }

    public void ensureCapacity(int capacity) {
        items.ensureCapacity(capacity);
    }

    @SuppressWarnings("unchecked")
    public <A> A[] toArray(@NotNull Class<A[]> arrayType) {
        return items.toArray((A[]) Array.newInstance(arrayType.getComponentType(), items.size()));
    }
}
