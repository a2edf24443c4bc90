package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * What an action needs from the window it runs in: the application, the environment that runs its tasks and the sinks for its results.
 */
public interface ActionContext {
    /**
     * The default getters in this interface are other names for the abstract ones, so implementing
     * the abstract getters covers all of them.
     */
    @NotNull
    default AppContext getApp() {
        return getAppContext();
    }

    @NotNull
    AppContext getAppContext();

    @NotNull
    CompletionCallback getCompletionCallback();

    @NotNull
    default ActionEnvironment getDialogHost() {
        return getEnvironment();
    }

    @NotNull
    ActionEnvironment getEnvironment();

    @NotNull
    default ActionEnvironment getRunner() {
        return getEnvironment();
    }

    @NotNull
    default ActionEnvironment getExecutor() {
        return getEnvironment();
    }

    @NotNull
    default CompletionCallback getGitContext() {
        return getCompletionCallback();
    }

    @NotNull
    RefreshSink getRefreshSink();

    /** The queue that runs the tasks of the window one after the other. */
    @NotNull
    default RefreshSink getTaskQueue() {
        return getRefreshSink();
    }

    @NotNull
    WorktreeContext getRepositoryContext();

    @NotNull
    RepositoryRefresher getRefresher();

    @NotNull
    default CompletionCallback getWindow() {
        return getCompletionCallback();
    }

    @NotNull
    default AppContext getServices() {
        return getAppContext();
    }

    @NotNull
    Selection getSelection();

    @NotNull
    RefreshSink getView();

    /** Shows a short message to the user for some seconds. */
    interface Messages {
        void showMessage(@NotNull String message, int seconds);
    }

    @NotNull
    default Messages getMessages() {
        // Each call builds a new TaskResult and calls handleSuccess directly on the calling
        // thread, with the environment's UI context.
        return (message, seconds) -> new TaskResult(message, seconds).handleSuccess(getEnvironment().getUiContext());
    }

    /** The view of the repository the window shows. */
    @NotNull
    RepositoryActionHost getRepoView();

    /** The files to commit, as the commit view of the window lists them. */
    @NotNull
    CommitList getCommitList();

    /** Selects commits in the log of the window. */
    @NotNull
    CommitNavigator getNavigator();

    /** The context of the window the actions started in; a window's own context is its root. */
    @NotNull
    default ActionContext getRoot() {
        // A nested context returns the context of the outer window instead.
        return this;
    }

    /** The host of the window's actions, which updates their state. */
    @NotNull
    ActionHost getActionGroup();
}
