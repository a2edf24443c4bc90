package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@link #onTick()} on the UI thread a delay after {@link #start()}, once or, when repeating, in that period
 * until {@link #stop()}. A new start restarts the delay; nothing runs once the executor's view is disposed.
 */
public abstract class DelayedTask {
    private final int delayMillis;
    private final boolean repeat;
    @NotNull
    private final CallbackExecutor executor;
    @NotNull
    private final Display display;
    private int generation;

    protected DelayedTask(int delayMillis, boolean repeat, @NotNull CallbackExecutor executor) {
        this.delayMillis = delayMillis;
        this.repeat = repeat;
        this.executor = executor;
        final Display current = Display.getCurrent();
        this.display = current != null ? current : Display.getDefault();
    }

    protected abstract void onTick();

    public void start() {
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            final int started = ++generation;
            display.timerExec(delayMillis, () -> tick(started));
        });
    }

    public void stop() {
        if (!display.isDisposed()) {
            display.asyncExec(() -> generation++);
        }
    }

    private void tick(int started) {
        if (started != generation || executor.isDisposed()) {
            return;
        }
        onTick();
        if (repeat && started == generation) {
            display.timerExec(delayMillis, () -> tick(started));
        }
    }
}
