package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit infos that the snapshots of a repository have read, kept from one snapshot to the next.
 */
final class SnapshotStore {
    private static final int MAX_COMMITS = 10000;

    private final Map<ObjectId, CommitInfo4> commits = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<ObjectId, CommitInfo4> eldest) {
            return size() > MAX_COMMITS;
        }
    };

    @NotNull
    static SnapshotStore create() {
        return new SnapshotStore();
    }

    @Nullable
    synchronized CommitInfo4 get(@NotNull ObjectId id) {
        return commits.get(id);
    }

    synchronized void put(@NotNull ObjectId id, @NotNull CommitInfo4 info) {
        commits.put(id, info);
    }
}
