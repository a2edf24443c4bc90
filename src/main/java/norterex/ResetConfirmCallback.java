/*
 * Runs a reset of the current branch to a commit once the user confirms. The constructor keeps the
 * repository model, the target commit, the reset mode and the action environment. On confirmation,
 * onConfirm builds a CommitResetTask from those values and hands it to the environment to run.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resets the current branch of a repository to a commit once the user has confirmed it.
 */
final class ResetConfirmCallback extends BackgroundTask {
    @NotNull
    private final Model model;
    @NotNull
    private final ObjectId id;
    @NotNull
    private final ResetMode mode;
    @NotNull
    private final ActionEnvironment context;

    ResetConfirmCallback(@NotNull Model model, @NotNull ObjectId id, @NotNull ResetMode mode, boolean amend,
                         @Nullable GlobalStashSettingsProvider stashList, @NotNull ActionEnvironment context,
                         @NotNull AppContext appContext, @NotNull UiContext uiContext) {
        this.model = model;
        this.id = id;
        this.mode = mode;
        this.context = context;
    }

    @Override
    protected void onConfirm() {
        // A new CommitResetTask is built from the stored fields on each confirmation, and the
        // environment runs it under the title supplied by ResetCommand.
        context.run(new CommitResetTask(model, id, mode), ResetCommand.createResetTitle());
    }
}
