package norterex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit infos that the snapshots of a repository have read, kept from one snapshot to the next.
 */
final class SnapshotStore implements ObjectStore {
    private static final int MAX_COMMITS = 10000;

    /**
     * Access order is true, so a get also moves the entry to the end. Once there are more than
     * 10000 entries, the least recently used one is evicted.
     */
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
    @Override
    public synchronized CommitInfo4 get(@NotNull ObjectId id) {
        return commits.get(id);
    }

    @Override
    public synchronized void put(@NotNull ObjectId id, @NotNull CommitInfo4 info) {
        commits.put(id, info);
    }

    /** After the commit net changed, reads the commits the refs now point to, so that the next ref snapshot finds them here. */
    synchronized void save(@NotNull Repository2 repository, boolean changed) {
        // When the commit net is unchanged, nothing is read.
        if (!changed) {
            return;
        }
        for (RefHandle ref : (List<RefHandle>) repository.listRefs()) {
            final ObjectId id = ref.getObjectId();
            // Commits already held are not read again, and a ref without an id is skipped.
            if (id != null && !commits.containsKey(id)) {
                try {
                    commits.put(id, repository.getTree(id));
                } catch (MissingObjectException ex) {
                    // not a commit (e.g. an annotated tag) or not in the repository: looked up when needed
                }
            }
        }
    }
}
