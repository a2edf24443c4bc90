/*
 * Editable snapshot whose items list and datapoints map start as copies of the inputs.
 * putDatapoint adds one datapoint to both under a new key, merge folds in another snapshot whose
 * entries replace ours, and toImmutable freezes both into an ImmutableDataSnapshot.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MutableDataSnapshot implements DataSnapshot {
    private final DatapointSchema descriptor;
    private final List items;
    private final Map datapoints;

    public MutableDataSnapshot(DatapointSchema descriptor, List items, Map datapoints) {
        this.descriptor = descriptor;
        // Copies so edits here do not reach the caller's collections, including the unmodifiable
        // ones from toImmutable.
        this.items = new ArrayList<>(items);
        this.datapoints = new HashMap<>(datapoints);
    }

    public MutableDataSnapshot(DatapointSchema descriptor) {
        this(descriptor, List.of(), Map.of());
    }

    @Override
    public List getItems() {
        return this.items;
    }

    @Override
    public Map getDatapoints() {
        return this.datapoints;
    }

    @Override
    public DatapointSchema getDescriptor() {
        return this.descriptor;
    }

    public boolean hasDatapoint(DatapointKey key) {
        return this.datapoints.containsKey(key);
    }

    public ImmutableDataSnapshot toImmutable() {
        return new ImmutableDataSnapshot(this.descriptor,
                                         List.copyOf(this.items),
                                         Map.copyOf(this.datapoints));
    }

    public void putDatapoint(DatapointKey key, Datapoint datapoint) {
        if (this.datapoints.containsKey(key)) {
            // Rejects a repeated key before touching either collection, so items and the map stay
            // in step.
            throw new IllegalArgumentException("Duplicate datapoint key: " + key);
        }
        this.items.add(datapoint);
        this.datapoints.put(key, datapoint);
    }

    public void merge(DataSnapshot other) {
        // Merging a snapshot into itself would only duplicate its items, so it is skipped.
        if (other == this) {
            return;
        }
        for (DatapointKey key : (Set<DatapointKey>) other.getDatapoints().keySet()) {
            Datapoint existing = (Datapoint) this.datapoints.get(key);
            if (existing != null) {
                Assertions.assertTrue(existing.key.equals(key), "Existing entry must equal new entry!", false);
                // Drops the old item so the list does not hold both versions after the addAll
                // below.
                this.items.remove(existing);
            }
        }
        this.items.addAll(other.getItems());
        this.datapoints.putAll(other.getDatapoints());
    }
}
