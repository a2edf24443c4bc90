/*
 * Holds tag-group snapshots keyed by ObjectId together with the TagGrouping they were built from,
 * and the constructor asserts that every snapshot carries that same grouping instance.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GroupMappings {

    @NotNull
    private final Map mappings;
    @NotNull
    private final TagGrouping mapping;

    GroupMappings(@NotNull Map mappings, @NotNull TagGrouping mapping) {
        checkMappings(mappings.values(), mapping);
        this.mappings = mappings;
        this.mapping = mapping;
    }

    @NotNull
    public NodeTagGroups get(@NotNull ObjectId id) {
        NodeTagGroups snapshot = (NodeTagGroups) mappings.get(id);
        // An id with no entry falls back to the shared NodeTagGroups.EMPTY, so this never returns
        // null.
        return snapshot != null ? snapshot : NodeTagGroups.EMPTY;
    }

    @NotNull
    public TagGrouping getMapping() {
        return mapping;
    }

    private void checkMappings(Collection snapshots, TagGrouping mapping) {
        for (NodeTagGroups snapshot : (Collection<NodeTagGroups>) snapshots) {
            // Compares by identity, so an equal but separately loaded grouping fails the
            // assertion.
            Assertions.assertTrue(snapshot.getMapping() == mapping);
        }
    }
}
