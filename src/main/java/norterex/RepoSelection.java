package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The selection of the repository filter panel: the selected repositories and groups.
 */
final class RepoSelection {
    private final RepoFilterPanel panel;

    RepoSelection(@NotNull RepoFilterPanel panel) {
        this.panel = panel;
    }

    /** The selected repositories. */
    @NotNull
    List<FileStatus> getPrimary() {
        return panel.repoTable.getSelectedRepos();
    }

    /** Whether the user can change the selection, while the panel is shown. */
    void setEnabled(boolean enabled) {
        panel.repoTable.setEnabled(enabled);
    }

    /** The selected groups. */
    @NotNull
    List<RepositoryGroup> getSecondary() {
        return panel.repoTable.getSelectedGroups();
    }
}
