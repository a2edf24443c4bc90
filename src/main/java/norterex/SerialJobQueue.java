package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs its jobs on an executor one after the other, in the order they were enqueued.
 */
public final class SerialJobQueue implements JobQueue {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.jobs");

	@NotNull
	private final Executor executor;
	private final Deque<Runnable> pending = new ArrayDeque<>();
	private boolean running;

	public SerialJobQueue(@NotNull Executor executor) {
		this.executor = executor;
	}

	public synchronized void enqueue(@NotNull Runnable job) {
		pending.add(job);
		if (!running) {
			running = true;
			executor.execute(this::runPending);
		}
	}

	/** Whether a job is running or waiting. */
	public synchronized boolean isBusy() {
		return running || !pending.isEmpty();
	}

	@Override
	public synchronized void cancel() {
		pending.clear();
	}

	private void runPending() {
		while (true) {
			Runnable job;
			synchronized (this) {
				job = pending.poll();
				if (job == null) {
					running = false;
					return;
				}
			}
			try {
				job.run();
			} catch (RuntimeException e) {
				LOG.error("Job failed: " + job, e);
			}
		}
	}
}
