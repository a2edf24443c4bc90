/*
 * Offers finishing the checked-out feature branch. `isEnabled` requires git-flow branch prefixes,
 * a current branch, the normal operation state and a current short name that starts with the
 * feature prefix. `execute` reads the same model values again and hands the finish to a background
 * task on the action environment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git-Flow: Finish Feature: merges the current feature branch into its base (develop) and deletes it.
 */
public final class GitFlowFinishFeatureAction extends PatchActionBase {
    public GitFlowFinishFeatureAction(@NotNull ActionHost host) {
        super(host);
    }

    @Override
    protected boolean isEnabled(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        final Model model = context.getModel();
        final BranchPrefixes prefixes = model.getBranchPrefixes();
        final Branch current = model.getCurrentBranch();
        // Example: with feature prefix "feature/", a current branch "feature/login" enables the
        // action and "develop" does not.
        return prefixes != null && current != null && model.getSelectionKind() == OperationState.NORMAL
               && current.getShortName().startsWith(prefixes.getFeaturePrefix());
    }

    @Override
    protected void execute(@NotNull RepositoryViewState context, @NotNull ActionContext event) {
        final Model model = context.getModel();
        final BranchPrefixes prefixes = model.getBranchPrefixes();
        final Branch feature = model.getCurrentBranch();
        final ActionEnvironment env = event.getEnvironment();
        // Prefixes and branch are read again because the model may have changed since `isEnabled`;
        // if either is now missing, nothing is run.
        if (prefixes == null || feature == null) {
            return;
        }
        env.run(new ExecutableTask(model) {
            @Nullable
            @Override
            protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                     @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                // The task captures `prefixes`, `feature` and `env` from the enclosing call. Merge
                // questions are asked through a confirmation bound to the environment's UI
                // context.
                new GitFlowFeatureOperations(prefixes, new GitOperations(repository)).finish(feature, null, new FinishBranchOptions() {
                }, false, false, new GitFlowMergeConfirmation(env.getUiContext()), notifier, output.getOutputMode());
                // No `Result` is handed back to the task runner.
                return null;
            }
        }, new TaskOptions("Finish Feature"));
    }
}
