package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports what a log window shows to the state tracker of the application, so that the other windows show the same
 * checkouts and branch states.
 */
final class StateUpdater {
	private StateUpdater() {
	}

	/** Reports the branch checked out in the repository; null for a detached HEAD. */
	static void updateCheckout(@NotNull Path repository, @Nullable LogBranch currentBranch, @NotNull StateTracker tracker) {
		tracker.setCheckout(repository, currentBranch);
	}

	/** Reports the current state (commit, tracking) of a branch. */
	static void updateBranch(@NotNull LogBranch branch, @NotNull StateTracker tracker) {
		tracker.updateBranch(branch);
	}

	/** The checks when a repository has been opened: tells in the notification area when its Git-Flow set-up is not the AVH edition. */
	static void update(@NotNull CleanSelection selection, @NotNull GeneralSettings generalSettings, @NotNull ActionGroup group,
	                   @NotNull GitSettings gitSettings, @NotNull NotificationManager notifier, @NotNull Executor executor, @NotNull UiContext uiContext) {
		executor.execute(() -> {
			final BranchPrefixes prefixes = selection.getModel().getBranchPrefixes();
			if (prefixes != null && !prefixes.isAvh()) {
				UiThread.asyncExec(() -> new GitFlowSwitchedNotification("gitFlowSwitchedToAVHEdition", "git-flow-avh-1.12", null,
				                                                         "Git-Flow switched to AVH edition", NotificationLevel.INFO, group, true, notifier).show());
			}
		});
	}
}
