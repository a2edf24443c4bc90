package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * What a log loads its data with: the lock of the repository's log, the settings, the graph cache and the avatars.
 */
public interface LogDataSource {
    /** Waits for and takes the lock of the log of the repository. */
    @NotNull
    LogLock lock(@NotNull RepoRef repository, @NotNull Progress progress) throws GitException;

    @NotNull
    LogSettings getSettings();

    @NotNull
    LogListener getCache(boolean create);

    @NotNull
    LogOptions getExecutor();

    /** Shows the progress of the load while the lock is held. */
    @NotNull
    ProgressHandle createReader(@NotNull LogLock lock);

    /** Loads the avatars of the commits' authors; returns how many were loaded. */
    int loadGravatars(@NotNull Collection<CommitChange> commits);
}
