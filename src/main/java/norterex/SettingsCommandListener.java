/*
 * Handles the "settings" command from a listener hub by activating the window manager. It returns
 * true once the activation is queued, and false for any other command.
 */
package norterex;

import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the windows to the front when another instance was started to show the settings.
 */
public final class SettingsCommandListener implements ListenerHub.Listener {
    private final WindowManager windowManager;
    private final Executor executor;

    public SettingsCommandListener(@NotNull WindowManager windowManager, @NotNull Executor executor) {
        this.windowManager = windowManager;
        this.executor = executor;
    }

    @Override
    public boolean handle(@NotNull String command, @NotNull List<String> arguments) {
        if (!"settings".equals(command)) {
            return false;
        }
        // The executor runs a task that passes windowManager::activate to UiThread.asyncExec.
        // handle never calls activate itself; the executor decides which thread does the
        // hand-over.
        executor.execute(() -> UiThread.asyncExec(windowManager::activate));
        return true;
    }
}
