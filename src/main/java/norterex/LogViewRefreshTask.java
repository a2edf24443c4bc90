/*
 * Runs one refresh of a repository in the log view as a background job. It passes the repository
 * state, the ids and the mode to the view's internal refresh, and reports both success and
 * cancellation with no result. Any other Git failure becomes a result that shows an error dialog
 * naming the path.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reloads the graph and the working tree state of a repository of the log window in the background.
 */
final class LogViewRefreshTask implements ProgressJob {
	@NotNull
	private final LogView view;
	@NotNull
	private final Path path;
	@NotNull
	private final LogState logRepository;
	@NotNull
	private final Collection ids;
	@NotNull
	private final RefreshMode refreshMode;

	LogViewRefreshTask (@NotNull LogView view, @NotNull Path path, @NotNull LogState logRepository, @NotNull Collection ids,
	                    @NotNull RefreshMode refreshMode) {
		this.view = view;
		this.path = path;
		this.logRepository = logRepository;
		this.ids = ids;
		this.refreshMode = refreshMode;
	}

	@Nullable
	@Override
	public Result run (@NotNull Progress progress, @NotNull CancelToken cancelToken) {
		// A job cancelled before it starts does no work.
		if (cancelToken.isCancelled ()) {
			return null;
		}
		try {
			view.refreshInternal (logRepository, ids, refreshMode, null, progress, cancelToken);
			return null;
		}
		catch (GitException e) {
			// Cancellation raised during the refresh ends quietly, like an early cancel, rather
			// than as an error.
			if (e instanceof CancelledException) {
				return null;
			}
			return context -> Dialogs.showError ("log.refreshFailed", Translations.get ("Refresh"),
			                                     Translations.get ("Refreshing the repository failed."), path + ": " + e.getMessage (), false, context);
		}
	}

	@Override
	public String toString () {
		return "Refresh " + path;
	}
}
