package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs the given work later on the UI thread of the display; dropped once the display is gone.
 */
public final class DisplayExecutor implements Executor {
    @NotNull
    private final Display display;

    public DisplayExecutor(@NotNull Display display) {
        this.display = display;
    }

    @Override
    public void execute(@NotNull Runnable command) {
        if (!display.isDisposed()) {
            display.asyncExec(command);
        }
    }
}
