/*
 * Opens the select-from-log dialog for one repository and delivers the chosen message to a
 * caller's consumer. Each selectMessage call builds a new dialog, seeded with the log model from
 * the commit settings, and hands it a callback task that reads the message back from that same
 * dialog.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class SelectMessageLauncher {
    public SelectMessageLauncher(final @NotNull RepoRef repo, final @NotNull RemoteInfo remoteInfo, final @NotNull Settings settings, final @NotNull CommitSettings commitSettings) {
        this.repo = repo;
        this.remoteInfo = remoteInfo;
        this.settings = settings;
        this.commitSettings = commitSettings;
    }

    public void selectMessage(final @NotNull UiContext uiContext, final @NotNull Consumer callback) {
        final LogModel initialModel = this.commitSettings.getLogModel();
        // The commit settings fill the dialog-context slot, so the dialog also takes its help key
        // from them.
        final SelectFromLogDialog dialog = new SelectFromLogDialog(this.repo, this.remoteInfo, initialModel, this.settings, this.commitSettings, uiContext);
        dialog.open(new SelectMessageCallback(this, callback, dialog));
    }

    private final RepoRef repo;
    private final RemoteInfo remoteInfo;
    private final Settings settings;
    private final CommitSettings commitSettings;
}
