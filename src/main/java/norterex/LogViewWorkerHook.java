/*
 * Gives the refresh worker a new undo context on each call, and refresh operations whose execute
 * returns a deferred result. Once applied, that result refreshes the view for each root in the
 * change database with that root's events.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the refresh worker of the log window refresh the logs of the roots its jobs changed.
 */
final class LogViewWorkerHook implements RefreshSetupProvider {
	@NotNull
	private final LogView view;

	LogViewWorkerHook (@NotNull LogView view) {
		this.view = view;
	}

	@Override
	public UndoContext createMonitor () {
		return new UndoContext ();
	}

	@Override
	public RefreshOperation createRefreshOperation (Set paths) {
		return new RefreshOperation () {
			@Nullable
			@Override
			public Result execute (Database database, @Nullable Undoable undoable) {
				final Database<Path, RefreshEvent> changes = database;
				return context -> {
					for (Path root : changes.getRoots ()) {
						view.refresh (true, changes.get (root), RefreshMode.DEFAULT, root);
					}
				};
			}

			@Override
			public boolean isMonitorActive () {
				final MonitorConfig monitor = view.appContext.getFileMonitor ();
				// An enabled but paused file monitor counts as inactive.
				return monitor.isEnabled () && !monitor.isPaused ();
			}
		};
	}
}
