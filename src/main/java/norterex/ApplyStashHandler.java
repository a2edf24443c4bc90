/*
 * When the apply-stash dialog is confirmed, reads its restore-index and drop choices and hands an
 * operation carrying them, with the repository and stash id, to the refresh sink under the
 * apply-stash title. The sink later runs the operation, which applies the stash through the
 * repository's maintenance operations in the current output mode and then tells the model that the
 * node's stashes changed. The dialog is read at confirmation, so the boxes as ticked at that
 * moment count.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies the stash the way the user chose in the dialog.
 */
final class ApplyStashHandler extends BackgroundTask {
    @NotNull
    private final ApplyStashDialog dialog;
    @NotNull
    private final RefreshSink runner;
    @NotNull
    private final RepoRef repository;
    @NotNull
    private final ObjectId stashId;

    ApplyStashHandler(@NotNull ApplyStashDialog dialog, @NotNull RefreshSink runner, @NotNull RepoRef repository,
                      @NotNull ObjectId stashId, @NotNull UiContext context) {
        this.dialog = dialog;
        this.runner = runner;
        this.repository = repository;
        this.stashId = stashId;
    }

    @Override
    protected void onConfirm() {
        runner.execute(new ApplyStashOperation(repository, stashId, dialog.isRestoreIndex(), dialog.isDrop()),
                       new TaskOptions(StashStrings.getApplyStashTitle()));
    }

    /**
     * Keeps its own copies of the two choices, so once queued the operation no longer depends on
     * the dialog.
     */
    private static final class ApplyStashOperation extends ExecutableTask {
        @NotNull
        private final ObjectId stashId;
        private final boolean restoreIndex;
        private final boolean drop;

        ApplyStashOperation(@NotNull RepoRef repository, @NotNull ObjectId stashId, boolean restoreIndex, boolean drop) {
            super(repository);
            this.stashId = stashId;
            this.restoreIndex = restoreIndex;
            this.drop = drop;
        }

        @Nullable
        @Override
        protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
            // If applying throws a GitException, the change notification below is skipped and the
            // exception passes to the caller.
            repository.createMaintenanceOperations().applyStash(stashId, restoreIndex, drop, output.getOutputMode());
            notifier.notifyChanged(node, AccessMode.stashes, false);
            // The operation has no result to report.
            return null;
        }
    }
}
