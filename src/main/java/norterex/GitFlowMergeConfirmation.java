/*
 * Turns each question about a diverged branch into a yes/no dialog. Each message names the local
 * branch and the remote branch by their short names.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the user before a git-flow command changes a branch that differs from its remote branch.
 */
final class GitFlowMergeConfirmation implements MergeStrategy {
    @NotNull
    private final UiContext uiContext;

    GitFlowMergeConfirmation(@NotNull UiContext uiContext) {
        this.uiContext = uiContext;
    }

    @Override
    public boolean confirmFastForward(@NotNull Branch branch, @NotNull Branch remote) {
        // The answer is the dialog's result, so true lets the git-flow command go on and false
        // stops it.
        return confirm("Fast-forward '" + branch.getShortName() + "' to '" + remote.getShortName() + "'?");
    }

    @Override
    public boolean confirmOverwriteRemote(@NotNull Branch branch, @NotNull Branch remote) {
        return confirm("'" + branch.getShortName() + "' rewrites '" + remote.getShortName() + "'. Overwrite the remote branch when pushing?");
    }

    @Override
    public boolean confirmReset(@NotNull Branch branch, @NotNull Branch remote) {
        return confirm("'" + remote.getShortName() + "' rewrites '" + branch.getShortName() + "'. Reset the local branch to it?");
    }

    private boolean confirm(@NotNull String message) {
        // All three questions share the dialog key "sgGitFlowDiverged", the title "Git-Flow" and
        // the "Continue" button.
        return Dialogs.confirm("sgGitFlowDiverged", "Git-Flow", message, null, "Continue", false, uiContext);
    }
}
