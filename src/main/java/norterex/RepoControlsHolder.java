/*
 * Pairs a repository with its controller, which is built on first request and can be discarded and
 * rebuilt later. The manager supplies the shared services the controller is built from.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the lazily created controls of a repository.
 */
final class RepoControlsHolder {

    private final FilePair repo;
    private final @NotNull ToolPanel toolPanel;

    /**
     * Non-null while the repository is still being set up. Disposal clears it, so a rebuilt
     * controller applies its selection at once.
     */
    private @Nullable RepositoryPhase phase;

    @Nullable RepositoryController controls;
    final RepoControlsManager owner;

    public RepoControlsHolder(RepoControlsManager owner, FilePair repo, RepositoryPhase phase, ToolPanel toolPanel) {
        this.owner = owner;
        this.repo  = repo;
        this.phase = phase;
        this.toolPanel = toolPanel;
    }

    public RepositoryController getOrCreateControls() {
        if (controls == null) {
            RepoControlsManager.LOG.info("Creating controls for " + repo);

            controls = new RepositoryController(
                repo,
                phase,
                toolPanel,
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
            if (phase == null) {
                controls.applySelection(true, Set.of(), NotifyMode.DEFAULT);
            }
        }
        return controls;
    }

    public boolean dispose() {
        // With no controller loaded this returns false and leaves the tool panel limit unchanged.
        if (controls == null) {
            return false;
        }
        RepoControlsManager.LOG.info("Disposing controls for " + repo);

        // The limit is read before disposal and lowered by one afterwards, so each disposal that
        // actually runs reduces it by exactly one.
        final int limit = toolPanel.getLimit();

        controls.dispose();
        controls = null;
        phase = null;

        toolPanel.setLimit(limit - 1);

        return true;
    }
}
