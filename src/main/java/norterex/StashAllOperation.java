package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stashes all local changes of a repository with git stash push.
 */
final class StashAllOperation extends ExecutableTask {
    private final boolean keepIndex;
    @Nullable
    private final String message;

    /**
     * @param keepIndex             whether the staged changes stay in the index besides being stashed
     * @param settings               the stash settings the operation was started with
     * @param stashAbsentSubmodules whether submodules that are not checked out are included; git stash leaves submodules alone
     */
    StashAllOperation(@NotNull RepoRef repository, boolean keepIndex, @NotNull StashSettings settings, boolean stashAbsentSubmodules,
                      @Nullable String message) {
        super(repository);
        this.keepIndex = keepIndex;
        this.message = message;
    }

    /**
     * Any exception from the push leaves the stash listing un-notified, because the notification
     * only follows a completed push. The result is always null.
     */
    @Nullable
    @Override
    protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                             @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // The text is set first so it shows while the push runs.
        progress.setText(Translations.translate("Saving stash"));
        // keepIndex is passed straight through; the second argument is always false.
        repository.createMaintenanceOperations().pushStash(keepIndex, false, message, output.getOutputMode());
        notifier.notifyChanged(node, AccessMode.stashes, false);
        return null;
    }
}
