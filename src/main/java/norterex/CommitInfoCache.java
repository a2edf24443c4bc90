package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the infos of commits from a repository, taking those read before from the snapshot store.
 */
final class CommitInfoCache {
    @NotNull
    private final SnapshotStore store;
    @NotNull
    private final Repository2 repository;

    CommitInfoCache(@NotNull SnapshotStore store, @NotNull Repository2 repository) {
        this.store = store;
        this.repository = repository;
    }

    @NotNull
    CommitInfo4 get(@NotNull ObjectId id) throws MissingObjectException {
        CommitInfo4 info = store.get(id);
        if (info == null) {
            info = repository.getTree(id);
            store.put(id, info);
        }
        return info;
    }
}
