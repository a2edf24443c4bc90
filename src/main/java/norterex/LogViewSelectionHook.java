package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lets the log window's actions select the commit they have made or moved to in the graph.
 */
final class LogViewSelectionHook {
	private final LogView view;

	LogViewSelectionHook (@NotNull LogView view) {
		this.view = view;
	}

	void select (@NotNull ObjectId commitId) {
		UiThread.asyncExecFor (() -> view.logPresenter.getNavigator ().navigateTo (new PendingTarget (commitId, List.of ())), view);
	}
}
