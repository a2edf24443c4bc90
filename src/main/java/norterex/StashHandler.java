package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Stashes files of the repositories of the working tree window, asking for the stash message first.
 */
final class StashHandler {
    @NotNull
    private final RepositoryActionHost host;

    StashHandler(@NotNull FrameSelectionProvider selection, @NotNull GlobalStashSettingsProvider stashSettings, @NotNull RepositoryRegistry repositories,
                 @NotNull DialogHelper dialogHelper, @NotNull RepositoryActionHost host, @NotNull ActionSettings actionSettings) {
        this.host = host;
    }

    /**
     * Only the host's refresh sink and the default dialog extension are used. The message prompt
     * is left to stashSelection.
     */
    public void stash(@NotNull Collection<? extends NodeHandle> files, @NotNull DialogSettings dialogSettings) {
        StashOperations.stashSelection(files, StashDialogExtension.DEFAULT, dialogSettings, host.getRefreshSink());
    }
}
