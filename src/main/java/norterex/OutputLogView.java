/*
 * Drives an activity animation with SWT display timers: when busy starts, a first tick is
 * scheduled after the delay, and each tick advances the frame, hands a spinner frame or a
 * "Working" text to the consumer that was given, and schedules the next tick after FRAME_MS. A
 * generation counter, raised on every change of busy, makes ticks from an earlier busy phase stop.
 * When busy ends, hide sends null to the consumer if something had been shown. Ticks also stop
 * once the display, the control or the executor is disposed.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Animates an activity indicator while its owner is busy: after the given delay the consumer gets the frames of a
 * spinning icon (or a status text), and null once the owner is idle again.
 */
public class OutputLogView {
    /**
     * 12 frames at 80 ms each give one full turn of the spinner in 960 ms.
     */
    private static final int FRAME_MS = 80;
    private static final int FRAMES = 12;
    private static final int SIZE = 16;

    @NotNull
    private final Display display;
    @Nullable
    private final Control control;
    @Nullable
    private final CallbackExecutor executor;
    private final long delay;
    @Nullable
    private final Consumer<CellLayout> frameConsumer;
    @Nullable
    private final Consumer<String> statusConsumer;
    private boolean enabled = true;
    private boolean busy;
    private boolean shown;
    private int frame;
    /**
     * Each scheduled tick carries the generation it was started in and stops when that no longer
     * matches.
     */
    private int generation;

    public OutputLogView(@NotNull Control control, @NotNull Consumer<CellLayout> consumer) {
        this(control.getDisplay(), control, null, 0L, consumer, null);
    }

    public OutputLogView(@NotNull CallbackExecutor executor, long delay, @NotNull Consumer<CellLayout> consumer) {
        this(Display.getDefault(), null, executor, delay, consumer, null);
    }

    public OutputLogView(@NotNull Control control, long delay, @NotNull Consumer<String> consumer) {
        this(control.getDisplay(), control, null, delay, null, consumer);
    }

    private OutputLogView(@NotNull Display display, @Nullable Control control, @Nullable CallbackExecutor executor, long delay,
                          @Nullable Consumer<CellLayout> frameConsumer, @Nullable Consumer<String> statusConsumer) {
        this.display = display;
        this.control = control;
        this.executor = executor;
        this.delay = delay;
        this.frameConsumer = frameConsumer;
        this.statusConsumer = statusConsumer;
    }

    public void setBusy(boolean busy) {
        // Repeating the same state neither restarts the timer nor hides anything.
        if (this.busy == busy) {
            return;
        }
        this.busy = busy;
        // E.g. busy at generation 1 schedules tick(1); going idle and busy again raises it to 3,
        // so the pending tick(1) returns and only tick(3) keeps running.
        generation++;
        if (busy && enabled) {
            final int current = generation;
            // A negative delay is clamped to 0; the long is cast to int, as timerExec takes
            // milliseconds as an int.
            display.timerExec((int) Math.max(delay, 0L), () -> tick(current));
        } else {
            hide();
        }
    }

    public void setActive(boolean active) {
        setBusy(active);
    }

    /** Turns the animation on (as busy) or off for good. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Switching off also ends busy and hides the indicator; switching on starts it as busy.
        setBusy(enabled);
    }

    /** Hands the current state to the consumer again. */
    public void refresh() {
        // When nothing is shown, the consumer gets null, which clears the indicator.
        if (shown) {
            deliver();
        } else if (frameConsumer != null) {
            frameConsumer.accept(null);
        } else if (statusConsumer != null) {
            statusConsumer.accept(null);
        }
    }

    private void tick(int current) {
        if (current != generation || !busy || isGone()) {
            return;
        }
        shown = true;
        // Cycles 0 to 11; the frame is not reset between busy phases, so a new phase continues
        // where the last one stopped.
        frame = (frame + 1) % FRAMES;
        deliver();
        display.timerExec(FRAME_MS, () -> tick(current));
    }

    private void deliver() {
        if (frameConsumer != null) {
            frameConsumer.accept(new SpinnerFrame(frame));
        }
        if (statusConsumer != null) {
            // One to three dots from frame % 3, e.g. frame 5 gives 2, so three dots.
            statusConsumer.accept("Working" + ".".repeat(1 + frame % 3));
        }
    }

    private void hide() {
        if (!shown || isGone()) {
            return;
        }
        // Cleared before refresh, so refresh sends null rather than the last frame.
        shown = false;
        refresh();
    }

    private boolean isGone() {
        return display.isDisposed() || (control != null && control.isDisposed()) || (executor != null && executor.isDisposed());
    }

    private record SpinnerFrame(int frame) implements CellLayout {
        @Override
        public void paint(int x, int y, int cellHeight, @NotNull GC gc) {
            // Centres the 16-pixel icon vertically: a 24-pixel cell gives top = y + 4; cells
            // shorter than 16 are not offset.
            final int top = y + Math.max(0, (cellHeight - SIZE) / 2);
            final int oldWidth = gc.getLineWidth();
            gc.setLineWidth(2);
            gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
            // Each frame turns the 270-degree arc by 30 degrees; negative angles turn it
            // clockwise, e.g. frame 3 starts at -90.
            gc.drawArc(x + 1, top + 1, SIZE - 2, SIZE - 2, -frame * 360 / FRAMES, 270);
            // Only the line width is restored; the color set above stays on the GC.
            gc.setLineWidth(oldWidth);
        }

        @Override
        public int getWidth() {
            return SIZE;
        }
    }
}
