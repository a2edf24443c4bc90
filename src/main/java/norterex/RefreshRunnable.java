/*
 * Works through a queue of repository refresh tasks, one at a time, on whatever thread calls run.
 * The queue, the running task and the stop flag are all guarded by the lock passed in. submit adds
 * tasks, and cancelRefresh and stop drop queued tasks and cancel the running one. run renames the
 * thread and gets a reporter from the factory. It then polls and performs tasks until the queue is
 * empty or stop was called, tells the manager it is gone, and restores the name and returns the
 * reporter in finally.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Works off the refreshes of a {@link RefreshManager} one after the other; it ends when nothing is left to do.
 */
final class RefreshRunnable implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.refresh.thread");

    @NotNull
    private final String name;
    @NotNull
    private final Object lock;
    @NotNull
    private final RefreshManager manager;
    @NotNull
    private final RefreshThreadFactory threadFactory;
    private final Deque<RepositoryRefreshTask> queue = new ArrayDeque<>();
    /**
     * The task being performed, or null between tasks; cancelRefresh and stop read it to cancel a
     * refresh that can no longer be removed from the queue.
     */
    @Nullable
    private RepositoryRefreshTask current;
    /**
     * Once set, run takes no further task, even if submit adds one later.
     */
    private boolean stopped;

    RefreshRunnable(@NotNull String name, @NotNull Object lock, @NotNull RefreshManager manager, @NotNull RefreshThreadFactory threadFactory) {
        this.name = name;
        this.lock = lock;
        this.manager = manager;
        this.threadFactory = threadFactory;
    }

    void submit(@NotNull RepositoryRefreshTask task) {
        synchronized (lock) {
            queue.add(task);
        }
    }

    void cancelRefresh(@NotNull Marker service) {
        synchronized (lock) {
            for (Iterator<RepositoryRefreshTask> it = queue.iterator(); it.hasNext(); ) {
                // Identity comparison: only tasks carrying this very marker object are removed.
                if (it.next().getTask() == service) {
                    it.remove();
                }
            }
            // A running task cannot be dequeued, so it is cancelled instead; how quickly it stops
            // depends on the task.
            if (current != null && current.getTask() == service) {
                current.cancel();
            }
        }
    }

    void stop() {
        synchronized (lock) {
            stopped = true;
            queue.clear();
            if (current != null) {
                current.cancel();
            }
        }
    }

    @Override
    public void run() {
        final String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        final ProgressReporter reporter = threadFactory.started(name);
        try {
            while (true) {
                final RepositoryRefreshTask task;
                synchronized (lock) {
                    // The empty poll and clearRunnable happen in one critical section, so no
                    // submit through this object can slip in between them.
                    current = stopped ? null : queue.poll();
                    if (current == null) {
                        manager.clearRunnable(this);
                        return;
                    }
                    task = current;
                }
                try {
                    // Performed outside the lock, so submit, cancelRefresh and stop are not
                    // blocked while a refresh runs.
                    task.perform(Runnables.EMPTY, reporter);
                } catch (RuntimeException ex) {
                    LOG.error("Refresh of " + task + " failed", ex);
                }
            }
        } finally {
            // Also runs on the normal return above, so the reporter is handed back on every exit
            // path.
            threadFactory.finished(reporter);
            Thread.currentThread().setName(oldName);
        }
    }
}
