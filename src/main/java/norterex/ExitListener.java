package norterex;

import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Closes all windows and ends the application when another instance asks it to exit.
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
        if (!"exit".equals(command)) {
            return false;
        }

        executor.execute(() -> UiThread.asyncExec(() -> {
            if (windowManager.closeAll()) {
                ShutdownHelper.shutdown();
            }
        }));
        return true;
    }
}
