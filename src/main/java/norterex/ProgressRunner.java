/*
 * Runs one setup task at a time on the given executor and hands its result to the wizard's UI
 * context on the UI thread. attach must be called before any run. The running flag is read and
 * written only on the UI thread, and it turns a second run call into a no-op until the first
 * task's completion is posted back. Cancellable runs get a fresh token with its own flag, while
 * other runs use CancelToken.NONE.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the background tasks of a wizard one at a time and hands their results back to the UI thread.
 */
final class ProgressRunner {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.wizard.progress");

    @NotNull
    private final AbstractWizard wizard;
    private final boolean cancellable;
    private final boolean logProgress;
    @NotNull
    private final Executor executor;
    private boolean attached;
    private boolean running;

    ProgressRunner(@NotNull AbstractWizard wizard, boolean cancellable, boolean logProgress, @NotNull Executor executor) {
        this.wizard = wizard;
        this.cancellable = cancellable;
        this.logProgress = logProgress;
        this.executor = executor;
    }

    /** Called once the wizard's window exists; tasks can only run from then on. */
    void attach() {
        UiThread.assertUiThread();
        attached = true;
    }

    void run(@NotNull String title, @Nullable String text, @NotNull SetupTask task) {
        run(title, text, task, cancellable);
    }

    /** Runs the task unless one is still running; the title and text describe it while it runs. */
    void run(@NotNull String title, @Nullable String text, @NotNull SetupTask task, boolean cancellable) {
        UiThread.assertUiThread();
        Assertions.check(attached);
        // A request made while a task is running is dropped, not queued.
        if (running) {
            return;
        }
        running = true;
        LOG.info(title + (text != null ? ": " + text : ""));
        final CancelToken token = cancellable ? new CancelToken() {
            // Volatile so that a write from one thread is seen by the task that polls it on the
            // executor thread.
            private volatile boolean cancelled;

            @Override
            public boolean isCancelled() {
                return cancelled;
            }

            @Override
            public void setCancelled(boolean cancelled) {
                this.cancelled = cancelled;
            }
        } : CancelToken.NONE;
        final Progress progress = new Progress() {
            @Override
            public void setText(@Nullable String value) {
                // Text is logged only when logProgress is on, and setProgress ignores numeric
                // progress entirely.
                if (logProgress && value != null) {
                    LOG.debug(title + ": " + value);
                }
            }

            @Override
            public void setProgress(long done, long max) {
            }
        };
        executor.execute(() -> {
            Result result = null;
            try {
                result = task.run(progress, token);
            } finally {
                final Result finalResult = result;
                // Posting back keeps the running flag on the UI thread, matching the checks in
                // run.
                UiThread.execute(() -> {
                    running = false;
                    if (finalResult != null) {
                        finalResult.runInEdt(wizard.getUiContext());
                    }
                });
            }
        });
    }
}
