package norterex;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs short work on the UI thread while the busy cursor is shown.
 */
public final class BusyRunner {

    /**
     * @param title   what the work is about
     * @param message what is being done, for the status
     */
    public void run(@NotNull String title, @NotNull String message, @NotNull Runnable task) {
        BusyIndicator.showWhile(Display.getDefault(), task);
    }
}
