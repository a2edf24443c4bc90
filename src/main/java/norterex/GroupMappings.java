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
    public RefSnapshot2 get(@NotNull ObjectId id) {
        RefSnapshot2 snapshot = (RefSnapshot2) mappings.get(id);
        return snapshot != null ? snapshot : RefSnapshot2.EMPTY;
    }

    @NotNull
    public TagGrouping getMapping() {
        return mapping;
    }

    private void checkMappings(Collection snapshots, TagGrouping mapping) {
        for (RefSnapshot2 snapshot : (Collection<RefSnapshot2>) snapshots) {
            Assertions.assertTrue(snapshot.getMapping() == mapping);
        }
    }
}
