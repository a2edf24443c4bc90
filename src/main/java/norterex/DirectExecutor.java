package norterex;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Runs each task directly in a new daemon thread, without queueing.
 */
public final class DirectExecutor implements Executor {
    private final AtomicInteger counter = new AtomicInteger();

    @Override
    public void execute(@NotNull Runnable command) {
        final Thread thread = new Thread(command, "worker-" + counter.incrementAndGet());
        thread.setDaemon(true);
        thread.start();
    }
}
