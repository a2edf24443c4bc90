/*
 * Owns one daemon thread that runs each registered task every 60 seconds, starting 60 seconds
 * after registration. Each registry constructed becomes the static default that getDefault
 * returns.
 */
package norterex;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * The application's scheduler for periodic background work; the last one created is the default.
 */
public final class SchedulerRegistry {
    private static final long PERIOD_SECONDS = 60;

    /**
     * Volatile, so a registry stored by the constructor on one thread is seen by getDefault on
     * others; it holds nothing until a registry is constructed.
     */
    private static volatile SchedulerRegistry defaultRegistry;

    private final Logger logger;
    private final ScheduledExecutorService scheduler;

    public SchedulerRegistry(@NotNull final Logger logger) {
        this.logger = logger;
        this.scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            final Thread thread = new Thread(runnable, "norterex-scheduler");
            // Daemon thread, so the scheduler does not keep the JVM running on exit.
            thread.setDaemon(true);
            return thread;
        });
        defaultRegistry = this;
    }

    @NotNull
    public static SchedulerRegistry getDefault() {
        return defaultRegistry;
    }

    @NotNull
    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    /**
     * Runs the task periodically from now on.
     */
    public void register(@NotNull final Runnable task) {
        // With a fixed delay, the next run starts 60 seconds after the previous one ends, so runs
        // of one task never overlap. The catch matters because a runtime exception escaping a run
        // would cancel all later runs of that task.
        scheduler.scheduleWithFixedDelay(() -> {
            try {
                task.run();
            } catch (final RuntimeException e) {
                logger.error("scheduled task " + task + " failed", e);
            }
        }, PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }
}
