package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Stops laying out the graph of the log window once the window is closed.
 */
final class LogViewGraphListener implements GraphListener {
	private final LogView view;

	LogViewGraphListener (@NotNull LogView view) {
		this.view = view;
	}

	@Override
	public boolean onRow (int row, @NotNull CacheWalker walker, @NotNull CommitGraphEngine engine) {
		return view.isDisposed ();
	}
}
