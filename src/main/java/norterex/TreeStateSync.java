package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the log window's repository tree in step with the checkouts the state tracker reports.
 */
final class TreeStateSync {
	private TreeStateSync () {
	}

	static void install (@NotNull LogTree logTree, @NotNull StateTracker stateTracker, @NotNull Object branchPreferences) {
		stateTracker.addListener (() -> UiThread.asyncExec (logTree::updateSelection));
	}
}
