package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the commit infos that were read, by their id.
 */
public interface ObjectStore {
    @Nullable
    CommitInfo4 get(@NotNull ObjectId id);

    void put(@NotNull ObjectId id, @NotNull CommitInfo4 info);
}
