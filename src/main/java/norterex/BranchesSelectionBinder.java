package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the branches view of the working tree window follow the repositories selected in it.
 */
final class BranchesSelectionBinder {
    private BranchesSelectionBinder() {
    }

    static void bind(@NotNull BranchesPanel branchesPanel, @NotNull SelectionModel selectionModel, @NotNull CommandRegistry commandRegistry) {
        selectionModel.addListener(branchesPanel::setRepositories);
        branchesPanel.setRepositories(selectionModel.getSelectedEntries());
    }
}
