package norterex;

import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps this instance when another one asks it to exit while windows are open: brings them to the front, and the other
 * instance hands its request over instead. Without windows the command is left to {@link ShutdownListener}.
 */
public final class ExitListener implements ListenerHub.Listener {
    private final WindowManager windowManager;
    private final Executor executor;

    public ExitListener(@NotNull WindowManager windowManager, @NotNull Executor executor) {
        this.windowManager = windowManager;
        this.executor = executor;
    }

    @Override
    public boolean handle(@NotNull String command, @NotNull List<String> arguments) {
        if (!"exit".equals(command) || !Boolean.TRUE.equals(UiThread.call(() -> Display.getDefault().getShells().length > 0, null))) {
            return false;
        }

        executor.execute(() -> UiThread.asyncExec(windowManager::activate));
        return true;
    }
}
