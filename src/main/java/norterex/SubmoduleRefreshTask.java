package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resets submodules to the commits that the superproject records for them.
 */
final class SubmoduleRefreshTask extends RepositoryListTask {
    // The task reports through the task runner; the callback, application and window are not needed to run it.
    SubmoduleRefreshTask(@NotNull Collection submodules, @NotNull CompletionCallback callback, @NotNull AppContext appContext, @NotNull UiContext uiContext) {
        super(submodules);
    }

    @Nullable
    @Override
    protected Result execute(@NotNull List submodules, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                             @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
        final SubmoduleCommand submoduleCommand = repository.createBundleOperations();
        for (Iterator iter = new DirectoryIterator(submodules, progress); iter.hasNext(); ) {
            final ContextRef submodule = (ContextRef) iter.next();
            submoduleCommand.updateSubmodule(submodule, false, false, output.getOutputMode(), progress);
            notifier.notifyChanged(submodule, AccessMode.UPDATED, true);
        }
        return null;
    }
}
