package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refreshes the repositories of a log window on request and when its file monitor sees their Git directories change:
 * it waits the delay of its options for further requests, then refreshes each root once on the UI thread; while the
 * file monitor is paused the refreshes are held back.
 */
final class LogRefreshManager {
	@FunctionalInterface
	interface Callback {
		void refresh (boolean force, @NotNull Collection ids, @Nullable Path root);
	}

	@NotNull
	private final Callback callback;
	@NotNull
	private final RefreshOptions options;
	@NotNull
	private final Executor scheduler;
	@NotNull
	private final MonitorConfig monitor;
	@NotNull
	private final RepositoryMonitor fileMonitor;
	/**
	 * Keyed by root, where null stands for the active repository; the insertion order is the order
	 * in which roots are refreshed. It is guarded by its own lock, as are forced and scheduled.
	 */
	private final Map<Path, Set<Object>> pending = new LinkedHashMap<> ();
	private final Set<Path> forced = new LinkedHashSet<> ();
	/**
	 * True from the first request until flush takes the batch, so only one flush is queued at a
	 * time.
	 */
	private boolean scheduled;

	LogRefreshManager (@NotNull Callback callback, @NotNull RefreshOptions options, @NotNull Executor scheduler,
	                   @NotNull RepoListener.Repositories repositories, @NotNull MonitorConfig monitor) {
		this.callback = callback;
		this.options = options;
		this.scheduler = scheduler;
		this.monitor = monitor;
		fileMonitor = new RepositoryMonitor (
			(commonObjects, paths, adminRoot) -> {
				// the log follows the Git directory; changed files of the working tree leave it as it is
				if (commonObjects) {
					// ALL asks for everything of this admin root to be refreshed.
					requestRefresh (commonObjects, Set.of (RefreshEvent.ALL), adminRoot);
				}
			},
			SetFilter.IDENTITY, scheduler, monitor, monitor);
	}

	/** Watches the repository at the root, so that its changes by other windows and processes refresh it. */
	void monitor (@NotNull Path root) {
		fileMonitor.startMonitoring (new RepositoryRoot (root, ContextRef.ROOT, null));
	}

	void stopMonitoring (@NotNull Path root) {
		fileMonitor.stopMonitoring (new RepositoryRoot (root, ContextRef.ROOT, null));
	}

	/** Asks for a refresh of the repository at the root (null: the active one); the requests within the delay are joined. */
	void requestRefresh (boolean force, @NotNull Collection ids, @Nullable Path root) {
		synchronized (pending) {
			pending.computeIfAbsent (root, key -> new LinkedHashSet<> ()).addAll (ids);
			if (force) {
				forced.add (root);
			}
			// A flush is already queued; it picks these ids up because it copies the batch under
			// the same lock.
			if (scheduled) {
				return;
			}
			scheduled = true;
		}
		// This call stays outside the lock, because flush first sleeps and a scheduler may run it
		// on the calling thread.
		scheduler.execute (this::flush);
	}

	private boolean hasForced () {
		synchronized (pending) {
			return !forced.isEmpty ();
		}
	}

	private void flush () {
		// Sleeps at least once. Requests arriving meanwhile join the batch, and while the monitor
		// is paused it keeps waiting until a forced request comes.
		do {
			try {
				Thread.sleep (options.getDelayMillis ());
			}
			catch (InterruptedException e) {
				// Keeps the interrupt status for the executor; the pending requests stay as they
				// are.
				Thread.currentThread ().interrupt ();
				return;
			}
		}
		while (monitor.isPaused () && !hasForced ());

		final Map<Path, Set<Object>> roots;
		final Set<Path> forcedRoots;
		synchronized (pending) {
			// The batch is copied and cleared in one step, so later requests start a new batch
			// with a new flush.
			roots = new LinkedHashMap<> (pending);
			forcedRoots = new LinkedHashSet<> (forced);
			pending.clear ();
			forced.clear ();
			scheduled = false;
		}
		// The callbacks run on the UI thread, one per root, and a null root is passed on as it is.
		UiThread.asyncExec (() -> roots.forEach ((root, ids) -> callback.refresh (forcedRoots.contains (root), ids, root)));
	}
}
