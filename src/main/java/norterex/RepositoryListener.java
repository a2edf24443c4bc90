package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told by the views of the working tree window when a repository they show has gone or changed; brings the window's
 * repositories up to date.
 */
final class RepositoryListener {
    @NotNull
    private final WorkingTreeFrame frame;

    RepositoryListener(@NotNull WorkingTreeFrame frame) {
        this.frame = frame;
    }

    /** Drops the repositories that are no longer known from the window. */
    void repositoryChanged() {
        frame.selectionModel.refreshTabs();
    }
}
