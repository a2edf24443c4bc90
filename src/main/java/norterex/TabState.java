package norterex;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a window has loaded of one repository: its status and the commit graph of its log.
 */
public interface TabState {
    /** The loaded state of each open repository, kept by the refreshes. */
    Map<FileStatus, TabState> LOADED = new ConcurrentHashMap<>();
    /** Told after a refresh has put a new state. */
    List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();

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
        for (Runnable listener : LISTENERS) {
            listener.run();
        }
    }

    @Nullable
    RepositoryStatus getStatus();

    @Nullable
    CommitNetBuilder getCommitNet();
}
