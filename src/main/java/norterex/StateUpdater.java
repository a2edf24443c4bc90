package norterex;

import java.nio.file.Path;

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
}
