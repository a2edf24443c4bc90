package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;

/**
 * A progress bar showing how much of a task is done.
 */
final class DefaultSliderControl implements SliderControl {
    private static final int STEPS = 1000;

    private final ProgressBar bar;

    DefaultSliderControl(@NotNull Composite parent) {
        bar = new ProgressBar(parent, SWT.HORIZONTAL | SWT.SMOOTH);
        bar.setMaximum(STEPS);
    }

    @Override
    public Control getControl() {
        return bar;
    }

    /** {@code done} of {@code max} units are done. */
    @Override
    public void setRange(long done, long max) {
        bar.setSelection(max > 0 ? (int) (Math.min(done, max) * STEPS / max) : 0);
    }

    @Override
    public void setBounds(long done, long max) {
        setRange(done, max);
    }
}
