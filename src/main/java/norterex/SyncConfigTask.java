/*
 * Runs on a repository node. It syncs the submodule configuration for one path, or for all
 * submodules when target is null, and then reports the node's content as changed. When silent is
 * set, it also runs SubmoduleSyncUtil.sync in always mode over the repository root and finishes
 * without a message. Otherwise it returns a Result that shows an information dialog with a hint
 * about pulling.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SyncConfigTask extends ExecutableTask {
    private final ContextRef target;
    /**
     * Set from the dialog checkbox in SyncDialogTask; true both adds the follow-up sync and
     * suppresses the result dialog.
     */
    private final boolean silent;
    private final CompletionCallback callback;
    private final AppContext listener;

    public SyncConfigTask(RepoRef repoRef, @Nullable ContextRef target, boolean silent,
                   @NotNull CompletionCallback callback, @NotNull AppContext listener) {
        super(repoRef);
        this.target = target;
        this.silent = silent;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    @Nullable
    protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository,
                             @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier modelNotifier,
                             @NotNull Progress progressBar, @NotNull CancelToken cancelToken) throws GitException {

        SubmoduleCommand submodules = repository.createBundleOperations();
        if (target != null) {
            submodules.syncSubmodule(target, outputSink.getOutputListener());
        } else {
            submodules.syncSubmodules(outputSink.getOutputListener());
        }

        if (silent) {
            SubmoduleSyncUtil.sync(node.getRepositoryRoot(), ConfigReader.read(repository), null,
                    true, SubmoduleSyncMode.always, outputSink, modelNotifier,
                    callback, listener, progressBar, cancelToken);
        }

        // Runs in both modes, after any follow-up sync, so that the tree reloads the node's
        // content.
        modelNotifier.notifyChanged(node, AccessMode.CONTENT, true);
        if (silent) {
            return null;
        }
        return handler -> Dialogs.showInformation("sgSubmoduleSyncConfigured",
                SubmoduleTexts.getSynchronizeSubmodulesTitle(),
                SubmoduleTexts.getConfiguredMessage(),
                SubmoduleTexts.getPullHintMessage(),
                false, handler);
    }
}
