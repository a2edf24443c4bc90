/*
 * Runs work at once while a shell of the display is active, or else defers it to the next shell
 * activation.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    /**
     * Runs the runnable now if the application is active, otherwise when one of its shells gets activated.
     */
    public static void runWhenActive(@NotNull Display display, @NotNull Runnable runnable) {
        // On a disposed display the runnable is dropped and never runs.
        if (display.isDisposed()) {
            return;
        }
        if (display.getActiveShell() != null) {
            runnable.run();
            return;
        }

        final Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The filter removes itself before running, so the runnable runs once, on the
                // first activation of any shell of the display.
                display.removeFilter(SWT.Activate, this);
                runnable.run();
            }
        };
        display.addFilter(SWT.Activate, listener);
    }
}
