/*
 * Builds a deferred action that runs with a UI context. If there is no current branch it shows an
 * error. Otherwise it asks the user to confirm rebasing the branch onto the given ref and runs the
 * supplied rebase only if the user confirms.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks before a rebase of the current branch whether its commits are to be rewritten, then starts the rebase.
 */
final class RebaseExecutor {
    private RebaseExecutor() {
    }

    @NotNull
    static Result run(@NotNull Model model, @NotNull CommitNetBuilder commitNet, @NotNull NamedRef onto, @NotNull Operations operations,
                      @NotNull UiContext options, @NotNull String title, @NotNull Runnable rebase) {
        // The current branch is read when run is called, not when the returned action runs, so the
        // dialogs name the branch as it was then.
        final Branch current = model.getCurrentBranch();
        return ui -> {
            if (current == null) {
                Dialogs.showError("stdRebaseDetached", title, "There is no current branch to rebase.", null, false, ui);
                return;
            }
            if (Dialogs.confirm("stdRebaseConfirm", title, "Rebase branch '" + current.getShortName() + "' onto '" + onto.getShortName() + "'?",
                                "The commits of the current branch which are not part of '" + onto.getShortName() + "' will be rewritten on top of it.",
                                "Rebase", true, ui)) {
                rebase.run();
            }
        };
    }
}
