package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * The environment in which actions run their jobs and report back: the runners, the refresh sink and the UI context.
 */
public interface ActionEnvironment {
    @NotNull
    CompletionCallback getCompletionCallback();

    @NotNull
    default RefreshSink getFrame() {
        // All the runner-named getters (getFrame, getExecutor, getUiRunner, getBackgroundRunner,
        // getTaskQueue, getConfig and the rest) return the one refresh sink. Work handed to any of
        // them goes to the same queue.
        return getRefreshSink();
    }

    @NotNull
    default RefreshSink getRefresh() {
        return getRefreshSink();
    }

    @NotNull
    RefreshSink getRefreshSink();

    @NotNull
    default RefreshSink getExecutor() {
        return getRefreshSink();
    }

    @NotNull
    UiContext getUiContext();

    @NotNull
    AppContext getAppContext();

    /** The queue of the UI thread. */
    @NotNull
    default UiThread getQueue() {
        return getAppContext().getQueue();
    }

    /** The repository the actions of this environment work on. */
    @NotNull
    GitRepository getRepository();

    @NotNull
    default CompletionCallback getRepoRef() {
        return getCompletionCallback();
    }

    @NotNull
    default UiContext getSettings() {
        return getUiContext();
    }

    @NotNull
    default RefreshSink getUiRunner() {
        return getRefreshSink();
    }

    @NotNull
    default RefreshSink getBackgroundRunner() {
        return getRefreshSink();
    }

    @NotNull
    default RefreshSink getDialogRunner() {
        return getRefreshSink();
    }

    @NotNull
    default RefreshSink getTaskQueue() {
        return getRefreshSink();
    }

    @NotNull
    default UiContext getOwner() {
        return getUiContext();
    }

    @NotNull
    default UiContext getWindow() {
        return getUiContext();
    }

    /** Runs the command on the repository in the background and refreshes what it changed. */
    default void run(@NotNull RepositoryCommand command) {
        getRefreshSink().submit(command);
    }

    default void submit(@NotNull RepositoryCommand command) {
        getRefreshSink().submit(command);
    }

    default void runWithCallback(@NotNull RepositoryCommand command) {
        getRefreshSink().runWithCallback(command);
    }

    /** Runs the task on the UI thread. */
    default void submit(@NotNull Runnable task) {
        // This goes through the static UiThread.execute, not through getQueue() of the app
        // context.
        UiThread.execute(task);
    }

    /** Runs the job in the background, showing its progress as the options say. */
    default void run(@NotNull Job job, @NotNull TaskOptions options) {
        getRefreshSink().submit(job, options);
    }

    default void execute(@NotNull Job job, @NotNull TaskOptions options) {
        // Delegates to run, so an implementation that overrides run also changes execute and
        // runTask.
        run(job, options);
    }

    /** The environment runs the jobs itself. */
    @NotNull
    default ActionEnvironment getRunner() {
        // Returning this means getRunner().runTask(...) ends in getRefreshSink().submit(job,
        // options).
        return this;
    }

    @NotNull
    default ActionEnvironment getTaskRunner() {
        return this;
    }

    @NotNull
    default ActionEnvironment getOperationRunner() {
        return this;
    }

    @NotNull
    default UiContext getCallback() {
        return getUiContext();
    }

    default void runTask(@NotNull Job job, @NotNull TaskOptions options) {
        run(job, options);
    }

    @NotNull
    default UiContext getContext() {
        return getUiContext();
    }

    @NotNull
    default UiContext getShell() {
        return getUiContext();
    }

    @NotNull
    default UiContext getOptions() {
        return getUiContext();
    }

    /** The queue that runs the jobs of the environment. */
    @NotNull
    default RefreshSink getConfig() {
        return getRefreshSink();
    }
}
