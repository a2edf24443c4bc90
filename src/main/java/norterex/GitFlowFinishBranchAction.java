/*
 * Enabled only when the model has branch prefixes, a current branch and a normal operation state,
 * and the current branch's short name starts with the release or hotfix prefix, chosen by the
 * release flag. Execution reads the model again, then runs a task that hands the current branch to
 * GitFlowReleaseOperations.finish with default options and a confirmation bound to the UI context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git-Flow: Finish Release and Finish Hotfix: merges the current release or hotfix branch into the main branch, tags its version,
 * merges it into develop and deletes it.
 */
public final class GitFlowFinishBranchAction extends PatchActionBase {
    private final boolean release;

    public GitFlowFinishBranchAction(boolean release, @NotNull ActionHost host) {
        super(host);
        this.release = release;
    }

    @Override
    protected boolean isEnabled(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        final Model model = context.getModel();
        final BranchPrefixes prefixes = model.getBranchPrefixes();
        final Branch current = model.getCurrentBranch();
        // For example, with a release prefix "release/", a current branch "release/1.2" enables
        // Finish Release, while Finish Hotfix stays disabled unless the hotfix prefix also
        // matches.
        return prefixes != null && current != null && model.getSelectionKind() == OperationState.NORMAL
               && current.getShortName().startsWith(release ? prefixes.getReleasePrefix() : prefixes.getHotfixPrefix());
    }

    @Override
    protected void execute(@NotNull RepositoryViewState context, @NotNull ActionContext event) {
        final Model model = context.getModel();
        final BranchPrefixes prefixes = model.getBranchPrefixes();
        final Branch branch = model.getCurrentBranch();
        final ActionEnvironment env = event.getEnvironment();
        // Nothing here relies on isEnabled having passed; if the prefixes or the current branch
        // are missing when the action runs, it ends without starting a task.
        if (prefixes == null || branch == null) {
            return;
        }
        // The task title, Finish Release or Finish Hotfix, follows the release flag as well.
        env.run(new ExecutableTask(model) {
            @Nullable
            @Override
            protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                     @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                // The prefix given to the operations follows the same release flag that isEnabled
                // checked, so finish works on the kind of branch the action was enabled for; the
                // task reports a null Result.
                new GitFlowReleaseOperations(prefixes, release ? prefixes.getReleasePrefix() : prefixes.getHotfixPrefix(), repository).finish(branch, null,
                        new FinishBranchOptions() {
                        }, false, false, new GitFlowMergeConfirmation(env.getUiContext()), notifier, output.getOutputMode());
                return null;
            }
        }, new TaskOptions(release ? "Finish Release" : "Finish Hotfix"));
    }
}
