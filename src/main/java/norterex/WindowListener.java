package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the windows of this instance to the front when another process asks for it ("activate").
 */
public final class WindowListener implements ListenerHub.Listener {
    public interface Windows {
        /** Brings the windows to the front; called in the UI thread. */
        void activate();
    }

    private final Windows windows;

    public WindowListener(@NotNull final Windows windows) {
        this.windows = windows;
    }

    @Override
    public boolean handle(@NotNull final String command, @NotNull final List<String> arguments) {
        if (!"activate".equals(command)) {
            return false;
        }

        UiThread.asyncExec(windows::activate);
        return true;
    }
}
