/*
 * Reacts to each selection change in the log tree by having the location actions recompute which
 * of them are enabled; the selected nodes themselves are not read.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the toolbar commands of the log window's repositories tree in step with the nodes selected in it.
 */
final class LogViewTreeListener implements LogTree.SelectionListener {
	private final LogView view;
	private final LogDelegate.LocationActions locationActions;
	private final boolean updateWhileBusy;
	private final LogInputHandler input;

	LogViewTreeListener (@NotNull LogView view, @NotNull LogDelegate.LocationActions locationActions, @NotNull CommandRegistry commandRegistry,
	                     boolean updateWhileBusy, @NotNull LogInputHandler input, @NotNull RepositoryRegistry repositories, @NotNull UiContext uiContext) {
		this.view = view;
		this.locationActions = locationActions;
		this.updateWhileBusy = updateWhileBusy;
		this.input = input;
	}

	@Override
	public void selectionChanged (@NotNull Set<LogTreeNode> selected) {
		// Skips disposed views, and skips while a command is being processed unless
		// updateWhileBusy is set, since && binds tighter than ||.
		if (view.isDisposed () || !updateWhileBusy && input.isProcessingCommand ()) {
			return;
		}
		locationActions.updateEnabled ();
	}
}
