package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the jobs of a window one after the other in the background, reporting to the window's progress; their
 * results are handled on the window's UI thread.
 */
public final class ProgressJobQueue {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.jobs");

	@NotNull
	private final Executor executor;
	@NotNull
	private final Progress progress;
	@NotNull
	private final Cancellable cancellable;
	@NotNull
	private final ExecutionSettings settings;
	private final Deque<QueuedJob> pending = new ArrayDeque<>();
	private final List<BusyListener> listeners = new CopyOnWriteArrayList<>();
	@Nullable
	private QueuedJob active;
	private boolean disposed;

	public ProgressJobQueue(@NotNull Executor executor, @NotNull Progress progress, @NotNull Cancellable cancellable,
	                        @NotNull ExecutionSettings settings) {
		this.executor = executor;
		this.progress = progress;
		this.cancellable = cancellable;
		this.settings = settings;
	}

	public void addListener(@NotNull BusyListener listener) {
		listeners.add(listener);
	}

	/**
	 * Only the submit that finds no active job starts a runner. Because active is set inside the
	 * lock, a second submit cannot start another. fireBusy and execute happen outside the lock.
	 */
	public void submit(@NotNull ProgressJob job) {
		final boolean start;
		synchronized (this) {
			if (disposed) {
				return;
			}
			pending.add(new QueuedJob(job));
			start = active == null;
			if (start) {
				// poll takes the oldest waiting job, which is the one just added when nothing was
				// waiting.
				active = pending.poll();
			}
		}
		if (start) {
			fireBusy(true);
			executor.execute(this::runJobs);
		}
	}

	/** The job running now, null if none. */
	@Nullable
	public synchronized Runnable getActiveTask() {
		return active;
	}

	/** The jobs waiting to run. */
	@NotNull
	public synchronized List<Runnable> getPendingTasks() {
		// A copy, so callers can iterate it without holding the lock.
		return new ArrayList<>(pending);
	}

	/** Drops the jobs that wait to run. */
	public synchronized void cancelPending() {
		pending.clear();
	}

	/** Drops the waiting jobs, asks the running one to stop and takes no new ones. */
	public void dispose() {
		synchronized (this) {
			disposed = true;
			pending.clear();
		}
		// Once the listeners are cleared, the runner's final idle event reaches no one.
		listeners.clear();
		if (!cancellable.isCancelled()) {
			cancellable.setCancelled(true);
		}
	}

	/**
	 * The single runner. It keeps taking jobs until none is waiting, then reports idle.
	 */
	private void runJobs() {
		QueuedJob job;
		synchronized (this) {
			job = active;
		}
		while (true) {
			if (job == null) {
				fireBusy(false);
				return;
			}
			job.run();
			synchronized (this) {
				// After dispose no further job starts, even one queued just before.
				active = disposed ? null : pending.poll();
				job = active;
			}
		}
	}

	private void fireBusy(boolean busy) {
		for (BusyListener listener : listeners) {
			// Listeners are always notified asynchronously on the UI thread, never on the runner's
			// thread.
			UiThread.asyncExec(busy ? listener::onBusy : listener::onIdle);
		}
	}

	/** The job a task of {@link #getActiveTask()} or {@link #getPendingTasks()} runs. */
	@Nullable
	public static ProgressJob getJob(@NotNull Runnable task) {
		return task instanceof QueuedJob queued ? queued.job : null;
	}

	private final class QueuedJob implements Runnable {
		@NotNull
		private final ProgressJob job;

		QueuedJob(@NotNull ProgressJob job) {
			this.job = job;
		}

		@Override
		public void run() {
			// Reports finished once the shared cancellable is set, which dispose does. It stays
			// set, so every later job sees it too.
			final CancelToken token = new CancelToken() {
				@Override
				public boolean isFinished() {
					return cancellable.isCancelled();
				}
			};
			try {
				final Result result = job.run(progress, token);
				// A null result has nothing to handle. After cancellation, success is not handled
				// at all.
				if (result != null && !cancellable.isCancelled()) {
					settings.execute(result::handleSuccess);
				}
			} catch (RuntimeException e) {
				// Logged so that the runner goes on to the next job.
				LOG.error("Job failed: " + job, e);
			}
		}
	}
}
