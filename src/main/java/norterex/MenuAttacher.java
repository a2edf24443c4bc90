/*
 * Wires a command's key stroke into a shell through a display-wide key filter, which is removed
 * again when the shell is disposed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Runs a command when its key stroke is pressed in a shell.
 */
public final class MenuAttacher {
    private MenuAttacher() {
    }

    public static void attach(@NotNull Command command, @NotNull Shell shell) {
        final Listener listener = event -> {
            final KeyStroke keyStroke = command.getKeyStroke();
            // The filter sees keys of every shell on the display, so only controls of this shell
            // count, and a disabled command lets the key pass.
            if (keyStroke != null && keyStroke.matches(event) && event.widget instanceof Control control
                    && control.getShell() == shell && command.isEnabled()) {
                // Stops the key from reaching the focused control once the command has taken it.
                event.doit = false;
                command.run();
            }
        };
        shell.getDisplay().addFilter(SWT.KeyDown, listener);
        // Without this the display would keep the filter, and with it the command, after the shell
        // is gone.
        shell.addListener(SWT.Dispose, event -> shell.getDisplay().removeFilter(SWT.KeyDown, listener));
    }
}
