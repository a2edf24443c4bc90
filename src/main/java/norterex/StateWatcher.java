package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the log window when the branch checked out in one of its repositories changes, e.g. by another
 * window, unless the watch options turn that off.
 */
final class StateWatcher {
	@NotNull
	private final StateTracker stateTracker;
	@NotNull
	private final Runnable listener;

	private StateWatcher (@NotNull StateTracker stateTracker, @NotNull Runnable listener) {
		this.stateTracker = stateTracker;
		this.listener = listener;
	}

	@NotNull
	static StateWatcher create (@NotNull RepositoryRegistry registry, @NotNull StateTracker stateTracker, @NotNull LogView view,
	                            @NotNull LogRefreshWorker refreshWorker, @NotNull Preferences watchOptions, @NotNull Executor executor) {
		final Map<Path, String> seen = new HashMap<> ();
		final Runnable listener = () -> executor.execute (() -> UiThread.asyncExecFor (() -> {
			if (watchOptions.getBoolean ("enabled", true) && checkoutsChanged (view, stateTracker, seen)) {
				view.refresh (false, Collections.singleton (RefreshEvent.ALL), RefreshMode.DEFAULT, null);
			}
		}, view));
		stateTracker.addListener (listener);
		return new StateWatcher (stateTracker, listener);
	}

	/** Whether the branch checked out in one of the view's repositories is another than last time. */
	private static boolean checkoutsChanged (@NotNull LogView view, @NotNull StateTracker stateTracker, @NotNull Map<Path, String> seen) {
		boolean changed = false;
		for (Object repository : view.getRepositories ()) {
			final Path path = ((FileStatus) repository).getPath ();
			final LogBranch branch = stateTracker.getCheckout (path);
			final String name = branch != null ? branch.getName () : null;
			if (seen.containsKey (path) && !Objects.equals (seen.get (path), name)) {
				changed = true;
			}
			seen.put (path, name);
		}
		return changed;
	}

	void dispose () {
		stateTracker.removeListener (listener);
	}
}
