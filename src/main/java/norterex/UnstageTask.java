/*
 * Unstages the given paths in the repository through its sparse operations, then reports them as
 * changed files so that listeners see the new index state.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes the changes of files from the index; the working tree keeps them.
 */
final class UnstageTask extends RepositoryListTask {
    UnstageTask(@NotNull Collection nodes) {
        super(nodes);
    }

    @Nullable
    @Override
    protected Result execute(@NotNull List paths, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                             @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
        repository.createSparseOperations().unstage(paths, output.getOutputMode(), progress);
        // Reached only if unstage returns normally; a GitException skips the notification.
        notifier.notifyChanged(paths, AccessMode.FILES, false);
        return null;
    }
}
