/*
 * Shows the message of a finished task as an information balloon on the active window and closes
 * it after the given number of seconds; when there is no current display or no live active window,
 * nothing is shown.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.jetbrains.annotations.NotNull;

/**
 * Result of a task that only tells the user briefly how it went.
 */
final class TaskResult implements Result {
    private final String message;
    private final int seconds;

    TaskResult(@NotNull String message, int seconds) {
        this.message = message;
        this.seconds = seconds;
    }

    @Override
    public void handleSuccess(@NotNull UiContext context) {
        // Display.getCurrent() is null off the UI thread, so handleSuccess shows nothing unless it
        // is called on that thread.
        final Display display = Display.getCurrent();
        final Shell shell = display != null ? display.getActiveShell() : null;
        if (shell == null || shell.isDisposed()) {
            return;
        }
        final ToolTip tip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
        tip.setMessage(message);
        final Rectangle bounds = shell.getBounds();
        // Centred horizontally and 40 pixels above the bottom edge of the window; e.g. bounds
        // x=100, width=800, y=50, height=600 place it at (500, 610).
        tip.setLocation(bounds.x + bounds.width / 2, bounds.y + bounds.height - 40);
        tip.setVisible(true);
        // The seconds are turned into milliseconds; the tip is checked first because disposing its
        // shell also disposes it.
        display.timerExec(seconds * 1000, () -> {
            if (!tip.isDisposed()) {
                tip.dispose();
            }
        });
    }
}
