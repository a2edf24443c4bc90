/*
 * Once the user confirms the save-stash dialog, stashes all local changes through StashOperations.
 * The message is read from the dialog at that moment and passed along with the repository, dialog
 * extension, global settings and refresh sink given to the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Stashes all local changes with the message entered in the dialog.
 */
final class StashAllHandler extends BackgroundTask {
    @NotNull
    private final SaveStashDialog dialog;
    @NotNull
    private final RepoRef repository;
    @NotNull
    private final StashDialogExtension extension;
    @NotNull
    private final StashSettings globalSettings;
    @NotNull
    private final RefreshSink runner;

    StashAllHandler(@NotNull SaveStashDialog dialog, @NotNull RepoRef repository, @NotNull StashDialogExtension extension,
                    @NotNull StashSettings globalSettings, @NotNull RefreshSink runner) {
        this.dialog = dialog;
        this.repository = repository;
        this.extension = extension;
        this.globalSettings = globalSettings;
        this.runner = runner;
    }

    @Override
    protected void onConfirm() {
        // The dialog is read only here, after confirmation, so the text the user typed last is the
        // one used.
        StashOperations.saveStashAll(dialog.getMessage(), false, false, repository, extension, globalSettings, runner);
    }
}
