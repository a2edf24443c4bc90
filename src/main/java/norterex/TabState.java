package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a window has loaded of one repository: its status and the commit graph of its log.
 */
public interface TabState {
    /** The loaded state of each open repository, kept by the refreshes. */
    Map<FileStatus, TabState> LOADED = new ConcurrentHashMap<>();

    @Nullable
    static TabState of(@NotNull FileStatus repository) {
        return LOADED.get(repository);
    }

    static void put(@NotNull FileStatus repository, @Nullable TabState state) {
        if (state != null) {
            LOADED.put(repository, state);
        } else {
            LOADED.remove(repository);
        }
    }

    @Nullable
    RepositoryStatus getStatus();

    @Nullable
    CommitNetBuilder getCommitNet();
}
