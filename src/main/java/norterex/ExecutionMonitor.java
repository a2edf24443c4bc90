package norterex;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Runs background jobs on an executor where only the latest submitted job matters: older ones that have not
 * started yet are skipped.
 */
public final class ExecutionMonitor {
    private final Executor executor;
    private final AtomicInteger generation = new AtomicInteger();

    public ExecutionMonitor(@NotNull Executor executor) {
        this.executor = executor;
    }

    public void execute(@NotNull Runnable job) {
        final int current = generation.incrementAndGet();
        executor.execute(() -> {
            if (generation.get() == current) {
                job.run();
            }
        });
    }

    /** Drops the jobs that have not started yet. */
    public void cancel() {
        generation.incrementAndGet();
    }
}
