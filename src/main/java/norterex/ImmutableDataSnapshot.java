/*
 * Snapshot that keeps the schema, items and datapoints it is given and returns those same objects
 * from its getters. toMutable hands them to a MutableDataSnapshot, whose constructor copies the
 * list and map before any edits.
 */
package norterex;

import java.util.List;
import java.util.Map;

final class ImmutableDataSnapshot implements DataSnapshot {
    private final DatapointSchema descriptor;
    private final List items;
    private final Map datapoints;

    public ImmutableDataSnapshot(DatapointSchema descriptor, List items, Map datapoints) {
        this.descriptor = descriptor;
        this.items = items;
        this.datapoints = datapoints;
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

    public MutableDataSnapshot toMutable() {
        return new MutableDataSnapshot(this.descriptor, this.items, this.datapoints);
    }
}
