package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the lazily created controls of a repository.
 */
final class RepoControlsHolder {

    private final FilePair repo;
    private final @NotNull ToolPanel config;

    private @Nullable RepositoryPhase filterState;

    @Nullable RepositoryController controls;
    final RepoControlsManager owner;

    public RepoControlsHolder(RepoControlsManager owner, FilePair repo, RepositoryPhase filterState, ToolPanel config) {
        this.owner = owner;
        this.repo  = repo;
        this.filterState = filterState;
        this.config = config;
    }

    public RepositoryController getOrCreateControls() {
        if (controls == null) {
            RepoControlsManager.LOG.info("Creating controls for " + repo);

            controls = new RepositoryController(
                repo,
                filterState,
                config,
                owner.context,
                owner.frame,
                owner.host,
                owner.dialogs,
                owner.worktreeManager,
                owner.contextMenu,
                owner.environment,
                owner.palette,
                owner.theme,
                owner.providers,
                owner.factory,
                owner.group
            );
            // a repository that is being initialized or cloned is loaded once that has finished
            if (filterState == null) {
                controls.applySelection(true, Set.of(), NotifyMode.DEFAULT);
            }
        }
        return controls;
    }

    public boolean dispose() {
        if (controls == null) {
            return false;
        }
        RepoControlsManager.LOG.info("Disposing controls for " + repo);

        final int limit = config.getLimit();

        controls.dispose();
        controls = null;
        filterState = null;

        config.setLimit(limit - 1);

        return true;
    }
}
