/*
 * Runs jobs on a fixed pool of daemon threads named after the queue with a running number, such as
 * name-1 and name-2; after cancel, execute ignores new jobs.
 */
package norterex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the jobs given to it on a few daemon threads; once cancelled, it drops what is still waiting.
 */
public final class WorkQueue implements Executor {
    @NotNull
    private final ExecutorService executor;

    WorkQueue(@NotNull String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        // Equal core and maximum sizes with an unbounded queue mean at most threads jobs run at
        // once while the rest wait.
        final ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
            final Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        // Idle threads, core ones included, end after 30 seconds.
        pool.allowCoreThreadTimeOut(true);
        this.executor = pool;
    }

    @Override
    public void execute(@NotNull Runnable command) {
        if (!executor.isShutdown()) {
            executor.execute(command);
        }
    }

    void cancel() {
        executor.shutdownNow();
    }
}
