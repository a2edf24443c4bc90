/*
 * Builds the context menu for the repository selected in the working tree window. When no
 * repository is selected, or commitState says it can't be modified, the menu holds one info line
 * and nothing else. Otherwise it walks the action map's locations in order, skips locations
 * without a command, and adds each command, leaving out disabled ones only when hideDisabled is
 * set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The context menu of the branches tab of the working tree window: the branch commands for the selected repository.
 */
final class BranchesMenu {
    private final boolean hideDisabled;
    @NotNull
    private final FrameSelectionProvider selection;
    @NotNull
    private final CommitActionState commitState;

    BranchesMenu(@NotNull WorkingTreeFrame frame, boolean hideDisabled, @NotNull FrameSelectionProvider selection, @NotNull ToolsSettings tools,
                 @NotNull RepositoryActionHost host, @NotNull ProviderController providers, @NotNull HostingProviders hostingProviders,
                 @NotNull CommitActionState commitState) {
        this.hideDisabled = hideDisabled;
        this.selection = selection;
        this.commitState = commitState;
    }

    void fill(@NotNull MenuBuilder menu, @NotNull ActionMap actions) {
        final FileStatus repository = selection.getSelectedRepository();
        if (repository == null || !commitState.canModify(repository)) {
            menu.addInfo(Translations.get("The repository is busy or not loaded yet."));
            return;
        }
        for (String location : actions.getLocations()) {
            final Command command = actions.getCommand(location);
            if (command == null) {
                continue;
            }
            // The enabled state is refreshed first so the hideDisabled check below sees the state
            // for the current selection, not a stale one.
            command.updateEnabled();
            if (!hideDisabled || command.isEnabled()) {
                menu.add(command);
            }
        }
    }
}
