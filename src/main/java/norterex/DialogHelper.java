package norterex;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * What the commit and stash dialogs of the working tree window start from: what a commit takes in, as the focused
 * changes view says.
 */
final class DialogHelper {
    /**
     * Every argument is annotated not null, so callers must supply each of them.
     */
    DialogHelper(@NotNull CommitOptions commitOptions, @NotNull Supplier<?> commitType, @NotNull Preferences dialogOptions, @NotNull Executor executor,
                 @NotNull UiContext uiContext, @NotNull ListLoaderFactory loaders, @NotNull CommandEnvironment environment,
                 @NotNull TabSettings tabSettings, @NotNull ExecutionSettings execution) {
    }
}
