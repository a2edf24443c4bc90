/*
 * Queues a background task on the given refresh sink, titled with the apply-stash text. The task
 * applies the first stash in the repository's listing and then tells the model that the stashes
 * changed.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pops the latest stash (stash@{0}) of a repository.
 */
final class StashPopSupport {
    private StashPopSupport() {
    }

    static void pop(@NotNull Model repository, boolean inBackground, @NotNull RefreshSink runner, @NotNull UiContext context) {
        runner.submit(new PopStashTask(repository), new TaskOptions(StashStrings.getApplyStashTitle()));
    }

    private static final class PopStashTask extends ExecutableTask {
        PopStashTask(@NotNull RepoRef repository) {
            super(repository);
        }

        @Nullable
        @Override
        protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
            final List<NamedRevision> stashes = BranchListing.listStashes(repository.openHandle().getRepository());
            // With no stashes, a GitException with this message ends the task before any Git
            // command runs.
            if (stashes.isEmpty()) {
                throw new GitException("There is no stash to pop.");
            }
            repository.createMaintenanceOperations().applyStash(stashes.getFirst().getObjectId(), false, true, output.getOutputMode());
            // Sent only after applyStash returns; a failing apply throws before the notification.
            notifier.notifyChanged(node, AccessMode.stashes, false);
            return null;
        }
    }
}
