package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the tasks, commands and refreshes of one repository and runs them in its queue.
 */
public interface RefreshSink {
    void enqueueTask(@NotNull BackgroundTask task);

    void enqueueCommand(@NotNull RepositoryTask task);

    void enqueueRepositoryCommand(@NotNull RepositoryCommand command);

    void refreshChangedRoots(@NotNull Job job, @NotNull RefreshRequest request);

    boolean isBusy();

    boolean isFileMonitorActive();
}
