/*
 * Runs a rewrite of commits right away, unless one of them is pushed already; then a confirm
 * dialog is shown first.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Asks before commits are rewritten that are on a remote branch already; the others are rewritten right away.
 */
public final class CommitModificationCheck {
    private CommitModificationCheck() {
    }

    public static void check(@NotNull Set commits, @NotNull String title, @NotNull UiContext ui, @NotNull RepoModel model,
                             @NotNull RefComparator runner, @NotNull Runnable modification) {
        // The raw set is cast, so every element must be a GraphCommitInfo. A single pushed commit
        // is enough to ask.
        final boolean pushed = ((Set<GraphCommitInfo>) commits).stream().anyMatch(commit -> commit.getBranchInfo() == PushState.pushed);
        if (!pushed) {
            modification.run();
            return;
        }
        // The modification is handed to the dialog instead of being run here.
        ConfirmDialog.show("sgModifyPushedCommits", title, "Do you want to rewrite commits that are pushed already?",
                "The branch will have to be force-pushed, which may disturb others who work on it.", title,
                model.getPreferences(), "modify.pushedCommits", ui, modification);
    }
}
