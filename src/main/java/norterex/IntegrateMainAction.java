package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Integrate Main: brings the current feature branch up to its trunk, the branch that the repository's git-flow or
 * trunk settings name, else the best known one (main, master, develop).
 */
public final class IntegrateMainAction extends PatchActionBase {
    public IntegrateMainAction(@NotNull ActionHost host) {
        super(host);
    }

    @Override
    protected boolean isEnabled(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        // Enabled only in the normal state and off a trunk. This loads the branch config on every
        // check.
        return context.getModel().getSelectionKind() == OperationState.NORMAL && findTrunk(context) != null;
    }

    @Override
    protected void execute(@NotNull RepositoryViewState context, @NotNull ActionContext event) {
        final TrackedRefs trunk = findTrunk(context);
        // The trunk is looked up again because the result of isEnabled is not kept.
        if (trunk == null) {
            return;
        }
        final Model model = context.getModel();
        final RefSnapshot snapshot = context.getRefSnapshot();
        // entry is null when HEAD has no branch entry, and the integrator then gets no storage.
        final RefEntry entry = model.getRefState().getRefTable().findBranchEntry(snapshot.getHead());
        new FeatureIntegrator(model, snapshot, trunk, event, entry != null ? entry.getStorage() : null, host.getAppContext().getPreferences(),
                              getUiContext()).run();
    }

    /** The trunk of the current branch: with the remote branch it tracks as the commit to integrate; null on a trunk. */
    @Nullable
    static TrackedRefs findTrunk(@NotNull RepositoryViewState context) {
        final Model model = context.getModel();
        final Branch current = model.getCurrentBranch();
        final BranchConfig config;
        try {
            // An unreadable config disables the action instead of failing.
            config = BranchConfig.load(context.getRefSnapshot(), model.getConfig(), GitClient.getRepoConfig(null));
        } catch (ConfigFileException e) {
            return null;
        }
        // No trunk is returned when there is no current branch or when the current branch has a
        // config index itself.
        if (current == null || config.indexOf(current) != null) {
            return null;
        }
        Branch trunk = null;
        for (Branch branch : context.getRefSnapshot().getRefMap().keySet()) {
            final Integer index = config.indexOf(branch);
            // Only local branches with an index qualify. A trunk-flagged branch beats an unflagged
            // one, and between equal flags the lower index wins.
            if (branch.isLocal() && index != null && (trunk == null || config.isTrunk(branch) && !config.isTrunk(trunk)
                                                       || config.isTrunk(branch) == config.isTrunk(trunk) && index < config.indexOf(trunk))) {
                trunk = branch;
            }
        }
        if (trunk == null) {
            return null;
        }
        // The tracked remote branch is preferred as the commit to integrate, falling back to the
        // local trunk.
        final Branch remote = model.getRefState().resolveSymbolic(trunk);
        return new TrackedRefs(remote != null ? remote : trunk, trunk, null);
    }
}
