/*
 * Builds a map from stash commit ids to named revisions by walking the stash reflog entries in the
 * order the source yields them. The LinkedHashMap keeps that order for getStashIds.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stashes of a repository by their commit, named {@code stash@{n}} as Git names them.
 */
final class StashIndex {
    private final Map<ObjectId, NamedRevision> stashes = new LinkedHashMap<>();

    @NotNull
    static StashIndex create(@NotNull IndexSource source, @NotNull Repository2 repository) {
        final StashIndex index = new StashIndex();
        int number = 0;
        for (ReflogEntry entry : source.getStashes()) {
            final ObjectId id = entry.getNewId();
            if (id != null) {
                // Only the first line of the message is kept; an empty message gives an empty
                // string.
                final String message = entry.getMessage().lines().findFirst().orElse("");
                // If two entries share an id, the later one replaces the value but keeps the first
                // one's place in the order.
                index.stashes.put(id, new NamedRevision("stash@{" + number + "}", message, repository.getTree(id)));
            }
            // Every entry is counted, even one without a new id, so names match reflog positions.
            // With entries A, one without an id, and C, C is named stash@{2}.
            number++;
        }
        return index;
    }

    @NotNull
    Set<ObjectId> getStashIds() {
        return stashes.keySet();
    }

    @Nullable
    NamedRevision getStash(@NotNull ObjectId id) {
        return stashes.get(id);
    }
}
