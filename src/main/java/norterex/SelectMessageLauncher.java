package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class SelectMessageLauncher {
    public SelectMessageLauncher(final @NotNull RepoRef node, final @NotNull RemoteInfo repositoryState, final @NotNull Settings settings, final @NotNull CommitSettings logSettings) {
        this.commit = node;
        this.context = repositoryState;
        this.options = settings;
        this.settings = logSettings;
    }

    public void selectMessage(final @NotNull UiContext uiContext, final @NotNull Consumer callback) {
        final LogModel initialModel = this.settings.getLogModel();
        final SelectFromLogDialog dialog = new SelectFromLogDialog(this.commit, this.context, initialModel, this.options, this.settings, uiContext);
        dialog.open(new SelectMessageCallback(this, callback, dialog));
    }

    private final RepoRef commit;
    private final RemoteInfo context;
    private final Settings options;
    private final CommitSettings settings;
}
