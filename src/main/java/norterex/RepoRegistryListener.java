/*
 * Forwards registry events to the filter panel. Additions, batch changes and path changes all
 * rerun the search with the current filter text, while a removal drops the repository from the
 * panel directly.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Updates the repository filter panel when the known repositories change.
 */
final class RepoRegistryListener implements RefreshEventListener {
    private final RepoFilterPanel panel;
    private final RepoSearch search;

    RepoRegistryListener(@NotNull RepoFilterPanel panel, @NotNull RepoSearch search) {
        this.panel = panel;
        this.search = search;
    }

    @Override
    public void onItemAdded(@NotNull RepositoryNode item) {
        search.refresh();
    }

    @Override
    public void onItemRemoved(@NotNull RepositoryNode item) {
        // Only items that are FileStatus instances are removed; other node kinds are ignored here.
        if (item instanceof FileStatus repo) {
            panel.removeRepo(repo);
        }
    }

    @Override
    public void onBatchChanged(@NotNull Set changed, @NotNull List ordered, @NotNull Set confirmed) {
        search.refresh();
    }

    @Override
    public void onPathsChanged(@NotNull Set changes) {
        search.refresh();
    }
}
