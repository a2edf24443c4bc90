/*
 * Set of integer indices compared and converted through an IndexMapper. A membership test maps the
 * probed index before looking it up, so this set can be checked against one kept in another
 * numbering. intersect keeps the mapped indices both sets share, countMissing counts those absent
 * from the other set, and toValues remaps this set in place before reading values.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

final class IndexSet {
    private final Set indices;

    IndexSet() {
        this.indices = new HashSet();
    }

    private IndexSet(Set indices) {
        this.indices = new HashSet();
        this.indices.addAll(indices);
    }

    @Override
    public String toString() {
        return this.indices.toString();
    }

    public void addIndex(int index) {
        this.indices.add(index);
    }

    public void addMapped(IndexRemapper mapper, IndexSet indexSet) {
        for (Integer index : (Set<Integer>) indexSet.indices) {
            this.indices.add(mapper.map(index));
        }
    }

    public IndexSet intersect(IndexMapper indexMapper, IndexSet indexSet) {
        IndexSet result = new IndexSet();
        for (Integer index : (Set<Integer>) this.indices) {
            // Probes the other set with the mapped index and stores the mapped index, so the
            // result is in the mapper's numbering.
            if (indexSet.containsIndex(indexMapper, index)) {
                result.indices.add(indexMapper.mapIndex(index));
            }
        }
        return result;
    }

    public int countMissing(IndexMapper indexMapper, IndexSet indexSet) {
        int count = 0;
        for (Integer index : (Set<Integer>) this.indices) {
            if (!indexSet.containsIndex(indexMapper, index)) {
                ++count;
            }
        }
        return count;
    }

    public int size() {
        return this.indices.size();
    }

    public boolean isEmpty() {
        return this.indices.isEmpty();
    }

    public Set toValues(IndexMapper indexMapper) {
        // Changes this set itself; valueAt then receives indices that are already mapped.
        this.remap(indexMapper);
        return (Set) ((Set<Integer>) this.indices).stream().map(indexMapper::valueAt).collect(Collectors.toSet());
    }

    public void remap(IndexMapper indexMapper) {
        // Collected in a new set first because adding to the set being iterated would fail.
        Set newIndices = new HashSet();
        for (Integer index : (Set<Integer>) this.indices) {
            newIndices.add(indexMapper.mapIndex(index));
        }
        this.indices.clear();
        this.indices.addAll(newIndices);
    }

    private boolean containsIndex(IndexMapper indexMapper, int index) {
        return this.indices.contains(indexMapper.mapIndex(index));
    }

    final IndexSet copy() {
        return new IndexSet(this.indices);
    }
}
