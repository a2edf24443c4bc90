package norterex;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * A queue that runs the tasks and commands of a window one after another on a background thread.
 */
abstract class TaskQueueBase implements RefreshSink {
    @NotNull private final Logger log;
    @NotNull protected final ExecutionSettings settings;
    private final AtomicInteger pending = new AtomicInteger();
    private final Executor executor;

    protected TaskQueueBase(@NotNull Logger log, @NotNull String threadName, @NotNull ExecutionSettings settings) {
        this.log = log;
        this.settings = settings;
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            final Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public void enqueueTask(@NotNull BackgroundTask task) {
        submit(task::start);
    }

    @Override
    public boolean isBusy() {
        return pending.get() > 0;
    }

    @Override
    public boolean isFileMonitorActive() {
        return FileRefresher.isMonitoring();
    }

    protected void submit(@NotNull Runnable work) {
        pending.incrementAndGet();
        executor.execute(() -> {
            try {
                work.run();
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    protected void report(@NotNull Exception ex) {
        // a command that stopped because of conflicts leaves them to be resolved: no failure of the program
        if (ex instanceof GitFatalException) {
            log.info(ex.getMessage());
        } else {
            log.error(ex.getMessage(), ex);
        }
        ErrorReporter.report(ex, settings.getUiContext());
    }
}
