package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * This allows O(1) access for all nodes in a graph using {@link UnionNode#findId()}.
 * Take care to not mix usage of this object with nodes from different graphs.
 */
public class NodeMap {
    private int[] ids = new int[1024];
    private Object[] values = new Object[1024];
    /**
     * Entries stamped with another generation count as absent, so bumping this clears the map in
     * O(1).
     */
    int generation;

    protected NodeMap() {
    }

    @Nullable
    public Object get(final UnionNode v) {
        final int id = v.findId();
        if (id >= ids.length) {
            return null;
        }

        return ids[id] == generation ? values[id] : null;
    }

    public void put(final UnionNode v, @Nullable final Object value) {
        final int id = v.findId();
        // Grows by doubling until the id fits; the arrays never shrink.
        while (id >= ids.length) {
            ids = Arrays.copyOf(ids, ids.length * 2);
            values = Arrays.copyOf(values, values.length * 2);
        }

        ids[id] = generation;
        values[id] = value;
    }
}
