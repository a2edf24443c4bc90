package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the infos of commits: in the store first, else in the repository, remembering them in the store.
 */
final class CommitLookup {
    @NotNull
    private final ObjectStore store;
    @NotNull
    private final Repository2 repository;

    CommitLookup(@NotNull ObjectStore store, @NotNull Repository2 repository) {
        this.store = store;
        this.repository = repository;
    }

    /** The info of the commit, null if there is no id or the repository does not have the commit. */
    @Nullable
    CommitInfo4 tryGet(@Nullable ObjectId id) {
        if (id == null) {
            return null;
        }
        CommitInfo4 info = store.get(id);
        if (info == null) {
            try {
                info = repository.getTree(id);
            } catch (MissingObjectException ex) {
                return null;
            }
            store.put(id, info);
        }
        return info;
    }
}
