/*
 * Runs a submodule init as a background task through the environment's UI runner. start wraps the
 * entry in an InitTask and passes it, with the init title, to the runner. The task initializes the
 * submodule at the entry's path and then syncs only that path, non-recursively and in always mode.
 * It finally notifies the model that the node was added.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Initializes a submodule that is registered and active with a known URL already, without asking for the URL.
 */
final class SubmoduleInitStarter {
    private SubmoduleInitStarter() {
    }

    static void start(@NotNull Ref entry, @NotNull ActionEnvironment environment, @NotNull AppContext appContext) {
        environment.getUiRunner().execute(new InitTask(entry, environment.getRepoRef(), appContext),
                                          new TaskOptions(SubmoduleTexts.getInitializeSubmoduleTitle()));
    }

    private static final class InitTask extends ExecutableTask {
        @NotNull
        private final Ref entry;
        @NotNull
        private final CompletionCallback completion;
        @NotNull
        private final AppContext appContext;

        InitTask(@NotNull Ref entry, @NotNull CompletionCallback completion, @NotNull AppContext appContext) {
            super(entry.getRepo());
            this.entry = entry;
            this.completion = completion;
            this.appContext = appContext;
        }

        @Nullable
        @Override
        protected Result execute(@NotNull NodeHandle handle, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
            final ContextRef path = entry.getPath();
            repository.createBundleOperations().initSubmodule(path, output.getOutputMode());
            // The sync covers just this one path and uses always, so the submodule is updated
            // whatever the configured sync setting says.
            SubmoduleSyncUtil.sync(handle.getLocation(), ConfigReader.from(repository), List.of(path), false, SubmoduleSyncMode.always,
                                   output, notifier, completion, appContext, progress, cancel);
            notifier.notifyChanged(handle, AccessMode.ADDED, true);
            // The task has no result to report, so it returns null.
            return null;
        }
    }
}
