package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hosts the dialogs and tasks of actions on a repository: its model, the sinks for refreshes and the UI context for messages.
 */
public interface RepositoryActionHost {
    /**
     * The defaults below reduce to getUiContext and getRefreshSink, so implementations need only
     * those two.
     */
    @NotNull
    default UiContext getMessageSupport() {
        return getUiContext();
    }

    @NotNull
    RefreshSink getRefreshSink();

    @NotNull
    RepositoryModel getRepositoryModel();

    @NotNull
    CompletionCallback getServices();

    @NotNull
    UiContext getUiContext();

    @NotNull
    Settings getSettings();

    @NotNull
    ActionEnvironment getExecutor();

    /** Renames, removes and marks as favorites the repositories of the window. */
    @NotNull
    RepositoryActions getRepositoryActions();

    @NotNull
    default RefreshSink getTaskRunner() {
        return getRefreshSink();
    }

    /** Runs the jobs and commands of the actions on the repository's queue. */
    @NotNull
    default RefreshSink getJobRunner() {
        return getRefreshSink();
    }

    /** Where windows opened by the actions are shown. */
    @NotNull
    default Object getOpenSink() {
        return getUiContext();
    }

    @NotNull
    default UiContext getUi() {
        return getUiContext();
    }
}
