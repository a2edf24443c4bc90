/*
 * Queues the reset of a branch to its upstream on the given runner and performs it later through
 * the repository's reset operations. reset only schedules a ResetBranchTask, which is labelled
 * with both short names. When it runs, the task calls resetBranch with the output mode and then
 * tells the notifier that the node changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resets a branch to its upstream branch in the background, discarding the commits that only the branch has: a
 * checked-out branch through {@code git reset}, any other by moving its ref.
 */
public final class BranchResetService implements BranchResetHandler {
    @NotNull
    private final RefreshSink runner;

    public BranchResetService(@NotNull RefreshSink runner) {
        this.runner = runner;
    }

    @Override
    public void reset(@NotNull Model model, @NotNull Branch branch, @Nullable Branch upstream, @Nullable ResetMode mode) {
        // A null upstream leaves nothing to reset to, so no task is queued and nothing is
        // reported.
        if (upstream == null) {
            return;
        }
        // The label joins the two short names, so branch topic and upstream main give "Reset topic
        // to main".
        runner.execute(new ResetBranchTask(model, branch, upstream, mode), new TaskOptions("Reset " + branch.getShortName() + " to " + upstream.getShortName()));
    }

    private static final class ResetBranchTask extends ExecutableTask {
        @NotNull
        private final Branch branch;
        @NotNull
        private final Branch upstream;
        @Nullable
        private final ResetMode mode;

        ResetBranchTask(@NotNull RepoRef repository, @NotNull Branch branch, @NotNull Branch upstream, @Nullable ResetMode mode) {
            super(repository);
            this.branch = branch;
            this.upstream = upstream;
            this.mode = mode;
        }

        @Nullable
        @Override
        protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
            repository.createResetOperations().resetBranch(branch, upstream, mode, output.getOutputMode());
            // A non-null reset mode reports FULL access and a null mode reports STRUCTURE, so
            // listeners reload more after a reset that was given a mode.
            notifier.notifyChanged(node, mode != null ? AccessMode.FULL : AccessMode.STRUCTURE, false);
            return null;
        }
    }
}
