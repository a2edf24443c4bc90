package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.Nullable;

/**
 * A job that, once started, calls {@link #refresh()} on the UI thread after the interval, repeatedly if
 * asked to, until it is stopped or its widget is disposed.
 */
abstract class UiJob extends UiUpdater {

    protected UiJob(int intervalMillis, boolean repeat, @Nullable Widget widget) {
        super(intervalMillis, repeat, widget instanceof Control control ? control : null);
    }

    public void start() {
        schedule();
    }

    protected abstract void refresh();

    @Override
    protected final void update() {
        refresh();
    }
}
