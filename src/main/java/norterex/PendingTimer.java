/*
 * Merges repeated start calls into one delayed run of the task on a shared daemon Timer thread.
 * The scheduled flag is guarded by the instance's monitor and is cleared just before the task
 * runs, so a start during the run schedules another run.
 */
package norterex;

import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

/**
 * Runs its task once, a fixed delay after each {@link #start()}; a start while it is waiting does nothing.
 */
final class PendingTimer {
    /**
     * One daemon thread serves all instances, so pending tasks do not keep the JVM alive, and
     * tasks of different timers run one after another.
     */
    private static final Timer TIMER = new Timer("PendingTimer", true);

    private final long delayMs;
    @NotNull
    private final Runnable task;
    private boolean scheduled;

    private PendingTimer(long delayMs, @NotNull Runnable task) {
        this.delayMs = delayMs;
        this.task = task;
    }

    @NotNull
    static PendingTimer schedule(long delayMs, @NotNull Runnable task) {
        return new PendingTimer(delayMs, task);
    }

    synchronized boolean isScheduled() {
        return scheduled;
    }

    synchronized void start() {
        if (scheduled) {
            return;
        }
        scheduled = true;
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (PendingTimer.this) {
                    // The flag is cleared before task.run and outside the lock, so the task itself
                    // may call start without blocking.
                    scheduled = false;
                }
                task.run();
            }
        }, delayMs);
    }
}
