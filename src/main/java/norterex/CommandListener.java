/*
 * Turns commands received by name, with string arguments, into window actions. handle reads the
 * first argument as a path and builds a StartRequest for the log, blame and deepgit commands. Each
 * action goes to the executor, which then schedules it on the UI thread. It returns true for the
 * five known commands and false otherwise, so the caller can tell whether the command was handled.
 */
package norterex;

import java.util.List;
import java.util.concurrent.Executor;

import com.miratra.norterex.StartRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the window that another instance was started for: the log, blame or DeepGit of a path, or its repository.
 */
public final class CommandListener implements ListenerHub.Listener {
    private final WindowManager windowManager;
    private final Executor executor;

    public CommandListener(@NotNull WindowManager windowManager, @NotNull Executor executor) {
        this.windowManager = windowManager;
        this.executor = executor;
    }

    @Override
    public boolean handle(@NotNull String command, @NotNull List<String> arguments) {
        // The path is read before the switch, and a missing or empty first argument gives null.
        final String path = argument(arguments, 0);
        switch (command) {
            case "log" -> {
                // Only log passes the second argument on to the request.
                final StartRequest request = new StartRequest(StartMode.log, path, argument(arguments, 1));
                open(path, request, true);
            }
            // log-window ignores the arguments and opens a repository window with the log shown.
            case "log-window" -> run(() -> windowManager.openRepository(null, true));
            case "blame" -> open(path, new StartRequest(StartMode.blame, path, null), false);
            case "deepgit" -> open(path, new StartRequest(StartMode.deepGit, path, null), false);
            case "open-frame" -> run(() -> windowManager.openRepository(path, false));
            default -> {
                return false;
            }
        }
        return true;
    }

    private void open(@Nullable String path, @NotNull StartRequest request, boolean showLog) {
        run(() -> {
            // A special window is tried only when there is a path. If there is none, or
            // openSpecial returns false, the repository window is opened instead.
            if (path == null || !windowManager.openSpecial(path, request)) {
                windowManager.openRepository(path, showLog);
            }
        });
    }

    private void run(@NotNull Runnable action) {
        // handle itself only queues work: the executor runs a task that passes the action to
        // UiThread.asyncExec, and the window calls happen later.
        executor.execute(() -> UiThread.asyncExec(action));
    }

    @Nullable
    private static String argument(@NotNull List<String> arguments, int index) {
        // An index past the end and an empty string both count as absent; any other value goes
        // through StringUtil.unquote.
        if (index >= arguments.size() || arguments.get(index).isEmpty()) {
            return null;
        }
        return StringUtil.unquote(arguments.get(index));
    }
}
