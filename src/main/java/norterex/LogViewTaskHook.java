package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ties the graph built for the log window to the window, so that building stops mattering once it is closed.
 */
final class LogViewTaskHook implements GraphHook {
	private final LogView view;

	LogViewTaskHook (@NotNull LogView view) {
		this.view = view;
	}

	boolean isObsolete () {
		return view.isDisposed ();
	}
}
