package norterex;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the commit and stash dialogs of the working tree window start from: what a commit takes in (from the focused
 * changes view) and the kept commit options.
 */
final class DialogHelper {
    @NotNull
    private final CommitOptions commitOptions;
    @NotNull
    private final Supplier<?> commitType;
    @NotNull
    private final Preferences dialogOptions;

    DialogHelper(@NotNull CommitOptions commitOptions, @NotNull Supplier<?> commitType, @NotNull Preferences dialogOptions, @NotNull Executor executor,
                 @NotNull UiContext uiContext, @NotNull ListLoaderFactory loaders, @NotNull CommandEnvironment environment,
                 @NotNull TabSettings tabSettings, @NotNull ExecutionSettings execution) {
        this.commitOptions = commitOptions;
        this.commitType = commitType;
        this.dialogOptions = dialogOptions;
    }

    @NotNull
    CommitOptions getCommitOptions() {
        return commitOptions;
    }

    /** What a commit started now takes in; null when the changes view does not have the focus. */
    @Nullable
    CommitScope getCommitScope() {
        return (CommitScope) commitType.get();
    }

    /** Whether the commit dialog starts amending the last commit. */
    boolean isAmend() {
        return dialogOptions.getBoolean("amend", false);
    }
}
