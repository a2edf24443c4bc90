/*
 * Coalesces update requests into one delayed call of update() on the SWT display thread.
 * schedule() may be called from any thread and posts to the display with asyncExec; there the
 * scheduled flag lets only the first request in a period arm a timer. The timer's run() clears the
 * flag, calls update() and, when repeating, schedules again. stop() blocks both new scheduling and
 * pending runs.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@link #update()} on the UI thread a while after it was requested; several requests in that time
 * cause one update. When repeating, it keeps updating in that period until stopped.
 */
public abstract class UiUpdater {
    private final int delayMillis;
    private final boolean repeat;
    @Nullable
    private final Control control;
    private final Display display;
    private boolean immediate;
    /**
     * Read and written only inside display runnables; true from arming the timer until run()
     * starts.
     */
    private boolean scheduled;
    /**
     * Volatile because stop() may run on any thread while schedule() checks it before posting.
     */
    private volatile boolean stopped;

    protected UiUpdater(int delayMillis, boolean repeat, @Nullable Control control) {
        this(delayMillis, repeat, control, false);
    }

    protected UiUpdater(int delayMillis, boolean repeat, @Nullable CallbackExecutor executor) {
        this(delayMillis, repeat, null, false);
    }

    protected UiUpdater(int delayMillis, boolean repeat, boolean immediate) {
        this(delayMillis, repeat, null, immediate);
    }

    private UiUpdater(int delayMillis, boolean repeat, @Nullable Control control, boolean immediate) {
        this.delayMillis = delayMillis;
        this.repeat = repeat;
        this.control = control;
        this.immediate = immediate;
        // Falls back to the calling thread's display, then the default one, so construction off
        // the UI thread still finds a display.
        final Display current = control != null ? control.getDisplay() : Display.getCurrent();
        this.display = current != null ? current : Display.getDefault();
    }

    protected abstract void update();

    public void schedule() {
        if (stopped || display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            if (scheduled || stopped) {
                return;
            }
            scheduled = true;
            // Only the first timer can be immediate; later ones, repeats included, wait
            // delayMillis.
            final int delay = immediate ? 0 : delayMillis;
            immediate = false;
            display.timerExec(delay, this::run);
        });
    }

    public void requestUpdate() {
        schedule();
    }

    public void stop() {
        stopped = true;
    }

    private void run() {
        // Cleared before update() so a request made during update() arms a new timer.
        scheduled = false;
        if (stopped || control != null && control.isDisposed()) {
            return;
        }
        update();
        if (repeat) {
            schedule();
        }
    }
}
