/*
 * Specializes the generic feature start for git-flow. `isPossible` requires branch prefixes and an
 * existing develop branch. `perform` asks for a feature name with an empty default, then runs the
 * branch creation from develop as a background task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git-Flow: Start Feature: asks for the name of the feature and checks out a new feature branch that starts from develop.
 */
public final class GitFlowStartFeatureAction extends StartFeatureAction {
    public GitFlowStartFeatureAction(@NotNull ActionHost host) {
        super(new FeatureOptions(null), host);
    }

    @Override
    protected boolean isPossible(@NotNull RefComparator comparator, @NotNull Model model, @NotNull RepositoryViewState ctx) {
        final BranchPrefixes prefixes = model.getBranchPrefixes();
        // Develop must resolve to an object id in the ref state, because the new branch is created
        // from it.
        return prefixes != null && model.getRefState().objectIdOf(prefixes.getDevelopBranch()) != null;
    }

    @Override
    protected void perform(@NotNull RefComparator comparator, @NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext) {
        final Model model = ctx.getModel();
        final BranchPrefixes prefixes = model.getBranchPrefixes();
        final ActionEnvironment env = actionContext.getEnvironment();
        // Prefixes are read again at perform time, because the model can lose them after
        // `isPossible`; in that case nothing happens.
        if (prefixes == null) {
            return;
        }
        final TextInputDialog dialog = new TextInputDialog("", "sgGitFlowStartFeature", "Start Feature", "Enter the name of the feature. Its branch '"
                + prefixes.getFeaturePrefix() + "...' starts from '" + prefixes.getDevelopBranch().getShortName() + "'.", null, env.getUiContext());
        // Cancelling the dialog gives null and ends the action without a task.
        final String name = dialog.open() == AbstractDialog.OK ? dialog.getText() : null;
        if (name == null) {
            return;
        }
        env.run(new ExecutableTask(model) {
            @Nullable
            @Override
            protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                     @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                // The name is trimmed inside the task, and the develop branch is passed explicitly
                // as the start point.
                new GitFlowFeatureOperations(prefixes, new GitOperations(repository))
                        .createBranch(name.trim(), prefixes.getDevelopBranch(), new GitFlowMergeConfirmation(env.getUiContext()), notifier, output.getOutputMode());
                return null;
            }
        }, new TaskOptions("Start Feature"));
    }
}
