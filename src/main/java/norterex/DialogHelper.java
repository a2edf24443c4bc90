package norterex;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the commit and stash dialogs of the working tree window start from: what a commit takes in, as the focused
 * changes view says.
 */
final class DialogHelper {
    @NotNull
    private final Supplier<?> commitType;

    DialogHelper(@NotNull CommitOptions commitOptions, @NotNull Supplier<?> commitType, @NotNull Preferences dialogOptions, @NotNull Executor executor,
                 @NotNull UiContext uiContext, @NotNull ListLoaderFactory loaders, @NotNull CommandEnvironment environment,
                 @NotNull TabSettings tabSettings, @NotNull ExecutionSettings execution) {
        this.commitType = commitType;
    }

    /** What a commit started now takes in; null when the changes view does not have the focus. */
    @Nullable
    CommitScope getCommitScope() {
        return (CommitScope) commitType.get();
    }
}
