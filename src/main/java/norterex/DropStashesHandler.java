/*
 * After confirmation, runs a background operation that drops the given stashes one by one by id
 * and then tells the model that the stashes changed. The dialog title is built from the number of
 * stashes.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drops the stashes once the user confirmed it.
 */
final class DropStashesHandler extends BackgroundTask {
    @NotNull
    private final RefreshSink runner;
    @NotNull
    private final RepoRef repository;
    @NotNull
    private final List<ObjectId> stashIds;

    DropStashesHandler(@NotNull RefreshSink runner, @NotNull RepoRef repository, @NotNull List stashIds) {
        this.runner = runner;
        this.repository = repository;
        // The list is copied, so later changes to the caller's list do not reach the operation.
        this.stashIds = List.copyOf((List<ObjectId>) stashIds);
    }

    @Override
    protected void onConfirm() {
        runner.execute(new DropStashesOperation(repository, stashIds), new TaskOptions(StashStrings.getDropTitle(stashIds.size())));
    }

    private static final class DropStashesOperation extends ExecutableTask {
        @NotNull
        private final List<ObjectId> stashIds;

        DropStashesOperation(@NotNull RepoRef repository, @NotNull List<ObjectId> stashIds) {
            super(repository);
            this.stashIds = stashIds;
        }

        @Nullable
        @Override
        protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
            // dropping a stash renumbers the younger ones, the ids stay
            for (ObjectId stashId : stashIds) {
                repository.createMaintenanceOperations().dropStash(stashId, output.getOutputMode());
            }
            // The notice is sent once, after all drops. A GitException from a drop skips it and
            // the later drops.
            notifier.notifyChanged(node, AccessMode.stashes, false);
            return null;
        }
    }
}
