package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the tasks, commands and refreshes of one repository and runs them in its queue.
 */
public interface RefreshSink {
    // Implementations override one of the two forms; each hands on to the other.
    default void enqueueTask(@NotNull BackgroundTask task) {
        enqueueTask((Task) task::start);
    }

    default void enqueueTask(@NotNull Task task) {
        enqueueTask(new BackgroundTask() {
            @Override
            protected void deliverIssues() {
                task.run();
            }
        });
    }

    void enqueueCommand(@NotNull RepositoryTask task);

    void enqueueRepositoryCommand(@NotNull RepositoryCommand command);

    void refreshChangedRoots(@NotNull Job job, @NotNull RefreshRequest request);

    boolean isBusy();

    boolean isFileMonitorActive();

    /** The working tree of the repository, where the queue knows it. */
    @Nullable
    default Path getRoot() {
        return null;
    }

    default boolean isAvailable() {
        return !isBusy();
    }

    default void submit(@NotNull RepositoryCommand command) {
        enqueueRepositoryCommand(command);
    }

    default void execute(@NotNull RepositoryCommand command) {
        enqueueRepositoryCommand(command);
    }

    default void run(@NotNull RepositoryCommand command) {
        enqueueRepositoryCommand(command);
    }

    default void runInBackground(@NotNull RepositoryCommand command) {
        enqueueRepositoryCommand(command);
    }

    default void runWithCallback(@NotNull RepositoryCommand command) {
        enqueueRepositoryCommand(command);
    }

    default void submit(@NotNull Job job, @NotNull RefreshRequest request) {
        refreshChangedRoots(job, request);
    }

    /** Runs the job on the repository, shown with the title of the options, and refreshes what it changed. */
    default void submit(@NotNull Job job, @NotNull TaskOptions options) {
        refreshChangedRoots(job, new RefreshRequest(options, false));
    }

    default void execute(@NotNull Job job, @NotNull TaskOptions options) {
        submit(job, options);
    }

    default void run(@NotNull Job job, @NotNull TaskOptions options) {
        submit(job, options);
    }

    default void post(@NotNull Job job, @NotNull TaskOptions options) {
        submit(job, options);
    }

    default void refresh(@NotNull Job job, @NotNull TaskOptions options) {
        submit(job, options);
    }

    default void runOperation(@NotNull Job job, @NotNull TaskOptions options) {
        submit(job, options);
    }

    default void execute(@NotNull RepositoryTask task, @NotNull TaskOptions options) {
        submit(task, options);
    }

    default void schedule(@NotNull RepositoryTask task, @NotNull TaskOptions options) {
        submit(task, options);
    }

    default void schedule(@NotNull BackgroundTask task) {
        enqueueTask(task);
    }

    default void schedule(@NotNull Job job, @NotNull TaskOptions options) {
        submit(job, options);
    }
}
