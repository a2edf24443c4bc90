package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Clears the panels of the log window when no repository of its tree is selected any more.
 */
final class LogViewEvents implements LogTree.SelectionListener {
	@NotNull
	private final LogView view;

	LogViewEvents (@NotNull LogView view) {
		this.view = view;
	}

	@Override
	public void selectionChanged (@NotNull Set<LogTreeNode> selected) {
		if (selected.isEmpty () && !view.isDisposed ()) {
			view.clearView ();
		}
	}
}
