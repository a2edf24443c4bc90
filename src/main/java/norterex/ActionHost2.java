package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hosts the dialogs and tasks of actions on a repository: its model, the sinks for refreshes and the UI context for messages.
 */
public interface ActionHost2 {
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

    @NotNull
    default ActionEnvironment getTaskRunner() {
        return getExecutor();
    }

    @NotNull
    default UiContext getUi() {
        return getUiContext();
    }
}
