/*
 * Runs ProgressJobs on a given executor and counts the running jobs, so that busy listeners are
 * told on the UI thread when the count leaves or returns to zero. A non-null result goes to
 * settings.execute unless the shared cancel token has been cancelled. Three constructors adapt a
 * CancelToken, a CancelFlag or a Cancellable into that one token; dispose cancels it and makes
 * execute and run ignore further work. Static helpers run request items on a fresh daemon thread
 * or run a job on another executor under a temporary thread name. A static list of shutdown hooks
 * is run by a single JVM shutdown thread, registered the first time a hook is added.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs jobs in the background with a progress and a cancel token and hands their results to the UI thread of a window.
 * It also keeps the hooks that run when the application shuts down.
 */
public final class TaskRunner implements TaskExecutor {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.tasks");
    /**
     * Shared by all instances and guarded by the class lock: addShutdownHook appends to it and
     * runShutdownHooks copies it under that lock.
     */
    private static final List<ShutdownHook> shutdownHooks = new ArrayList<>();
    /**
     * Ensures that only one JVM shutdown thread is registered, however many hooks are added.
     */
    private static boolean shutdownThreadAdded;

    private final Executor executor;
    private final Progress progress;
    private final CancelToken cancelToken;
    private final ExecutionSettings settings;
    private final List<BusyListener> busyListeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by this and changed only through changeRunningJobs, which also decides when
     * listeners are told.
     */
    private int runningJobs;
    /**
     * Volatile so that execute and run on any thread see dispose at once; jobs already handed to
     * the executor still run to their end.
     */
    private volatile boolean disposed;

    public TaskRunner(@NotNull Executor executor, @NotNull Progress progress, @NotNull CancelToken cancelToken,
                      @NotNull ExecutionSettings settings) {
        this.executor = executor;
        this.progress = progress;
        this.cancelToken = cancelToken;
        this.settings = settings;
    }

    public TaskRunner(@NotNull Executor executor, @NotNull Progress progress, @NotNull CancelFlag cancelFlag,
                      @NotNull ExecutionSettings settings) {
        // The anonymous token forwards isFinished and setCancelled to the flag, so the job and
        // this runner share one cancel state; the Cancellable constructor below does the same.
        this(executor, progress, new CancelToken() {
            @Override
            public boolean isFinished() {
                return cancelFlag.isSet();
            }

            @Override
            public void setCancelled(boolean cancelled) {
                cancelFlag.setCancelled(cancelled);
            }
        }, settings);
    }

    public TaskRunner(@NotNull Executor executor, @NotNull Progress progress, @NotNull Cancellable cancellable,
                      @NotNull ExecutionSettings settings) {
        this(executor, progress, new CancelToken() {
            @Override
            public boolean isFinished() {
                return cancellable.isCancelled();
            }

            @Override
            public void setCancelled(boolean cancelled) {
                cancellable.setCancelled(cancelled);
            }
        }, settings);
    }

    @Override
    public void execute(@NotNull Runnable task) {
        // Work arriving after dispose is dropped silently and does not touch the counter.
        if (disposed) {
            return;
        }
        // Counted before handing the task to the executor so isBusy is true from submission on,
        // and decremented in finally so a throwing task cannot leave the runner busy.
        changeRunningJobs(1);
        executor.execute(() -> {
            try {
                task.run();
            } finally {
                changeRunningJobs(-1);
            }
        });
    }

    /** Runs the job in the background; its result is handled on the UI thread of the window. */
    public void run(@NotNull ProgressJob job) {
        if (disposed) {
            return;
        }
        changeRunningJobs(1);
        executor.execute(() -> {
            try {
                final Result result = job.run(progress, cancelToken);
                // A null result means nothing to show; the result of a job that was cancelled
                // meanwhile is dropped as well.
                if (result != null && !cancelToken.isCancelled()) {
                    settings.execute(result::handleSuccess);
                }
            } catch (RuntimeException e) {
                LOG.error("Background task failed", e);
                // If the runtime exception wraps a GitException, that cause is reported instead,
                // so the user sees the Git error rather than the wrapper.
                final Throwable reason = e.getCause() instanceof GitException ? e.getCause() : e;
                settings.execute(ui -> ErrorReporter.report(reason, ui));
            } finally {
                changeRunningJobs(-1);
            }
        });
    }

    public void addListener(@NotNull BusyListener listener) {
        busyListeners.add(listener);
    }

    /** Whether no job runs now. */
    public synchronized boolean isEnabled() {
        return runningJobs == 0;
    }

    /** Asks the running jobs to stop and takes no new ones. */
    public void dispose() {
        disposed = true;
        // Listeners are removed before cancelling, so the idle notice of jobs still running after
        // dispose reaches nobody.
        busyListeners.clear();
        cancelToken.setCancelled(true);
    }

    private void changeRunningJobs(int delta) {
        final boolean busy;
        // The count and the change of busy state are decided under the lock, but listeners are
        // called outside it, and only on transitions: 0 to 1 sends onBusy, 1 to 0 sends onIdle, 1
        // to 2 sends nothing.
        synchronized (this) {
            final boolean wasBusy = runningJobs > 0;
            runningJobs += delta;
            busy = runningJobs > 0;
            if (busy == wasBusy) {
                return;
            }
        }
        for (BusyListener listener : busyListeners) {
            // Each notice is posted with UiThread.asyncExec, so listeners run later on the UI
            // thread, not on the job thread.
            UiThread.asyncExec(busy ? listener::onBusy : listener::onIdle);
        }
    }

    public void submit(@NotNull ProgressJob job) {
        run(job);
    }

    public void enqueue(@NotNull ProgressJob job) {
        run(job);
    }

    public void enqueue(@NotNull BackgroundTask task) {
        // The task is started inside a job that returns null, so it is counted as running but no
        // result is handled.
        run((progress, token) -> {
            task.start();
            return null;
        });
    }

    /** Runs the job with the title of the options shown in the progress. */
    public void enqueue(@NotNull TaskOptions options, @NotNull ProgressJob job) {
        run((progress, token) -> {
            // The title is set before the job runs, so the job may still replace the text.
            progress.setText(options.getTitle());
            return job.run(progress, token);
        });
    }

    /** Whether a job runs now. */
    public boolean isBusy() {
        return !isEnabled();
    }

    /**
     * Runs the job in the background and handles its result on the UI thread for the window.
     */
    /** Sends the requests of the items one after the other in the background, then queues the task on the UI thread. */
    public static void run(@NotNull List<? extends RequestItem> items, @NotNull Environment environment, @NotNull BackgroundTask onDone,
                           @NotNull UiThread queue) {
        // A dedicated daemon thread is used instead of the executor, so these requests are not
        // counted as running jobs and do not keep the JVM alive.
        final Thread thread = new Thread(() -> {
            try {
                for (RequestItem item : items) {
                    item.send(environment);
                }
                // onDone is queued only when every request succeeded; the first failure ends the
                // loop and is only logged.
                queue.add(onDone::start);
            } catch (IOException | GitException e) {
                LOG.error("Hosting request failed: " + e.getMessage(), e);
            }
        }, "Hosting request");
        thread.setDaemon(true);
        thread.start();
    }

    public static void run(@NotNull ProgressJob job, @NotNull Executor executor, @NotNull String title, boolean cancellable,
                           boolean modal, @NotNull UiContext ui) {
        executor.execute(() -> {
            // The executor's thread is renamed to the title for the time of the job and its old
            // name restored in finally, since that thread is reused; the job gets Progress.NONE
            // and CancelToken.NONE.
            final Thread thread = Thread.currentThread();
            final String name = thread.getName();
            thread.setName(title);
            try {
                final Result result = runJob(job, Progress.NONE, CancelToken.NONE);
                if (result != null) {
                    UiThread.asyncExec(() -> result.handleSuccess(ui));
                }
            } finally {
                thread.setName(name);
            }
        });
    }

    @Nullable
    private static Result runJob(@NotNull ProgressJob job, @NotNull Progress progress, @NotNull CancelToken cancelToken) {
        // Runtime exceptions are logged and turned into null, so a failed job shows nothing to the
        // user.
        try {
            return job.run(progress, cancelToken);
        } catch (RuntimeException e) {
            LOG.error("Background task failed", e);
            return null;
        }
    }

    public static void addShutdownHook(@NotNull String name, @NotNull Runnable hook) {
        addShutdownHook(name, false, hook);
    }

    /**
     * Adds work to do when the application ends; hooks marked early run before the others, each group in the order
     * of adding.
     */
    public static synchronized void addShutdownHook(@NotNull String name, boolean early, @NotNull Runnable hook) {
        shutdownHooks.add(new ShutdownHook(name, early, hook));
        // The JVM thread is registered lazily on the first hook and then calls runShutdownHooks
        // once at exit.
        if (!shutdownThreadAdded) {
            shutdownThreadAdded = true;
            Runtime.getRuntime().addShutdownHook(new Thread(TaskRunner::runShutdownHooks, "shutdown hooks"));
        }
    }

    private static void runShutdownHooks() {
        final List<ShutdownHook> hooks;
        synchronized (TaskRunner.class) {
            // Copied under the lock, so hooks added during shutdown do not change the list being
            // iterated.
            hooks = new ArrayList<>(shutdownHooks);
        }
        // Two passes, early hooks first and then the rest, each in order of adding; a hook that
        // throws is logged and the following hooks still run.
        for (boolean early : new boolean[] {true, false}) {
            for (ShutdownHook hook : hooks) {
                if (hook.early() != early) {
                    continue;
                }
                try {
                    hook.hook().run();
                } catch (RuntimeException e) {
                    LOG.error("Shutdown hook '" + hook.name() + "' failed", e);
                }
            }
        }
    }

    private record ShutdownHook(@NotNull String name, boolean early, @NotNull Runnable hook) {
    }
}
