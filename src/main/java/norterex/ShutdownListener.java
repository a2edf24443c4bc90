package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Ends this instance when another process asks it to "exit" and no window handled that: writes the settings of the
 * session and stops the application.
 */
public final class ShutdownListener implements ListenerHub.Listener {
    private static final Logger log = LoggerFactory.getLogger("norterex.server");

    private final SessionContext session;

    public ShutdownListener(@NotNull final SessionContext session) {
        this.session = session;
    }

    @Override
    public boolean handle(@NotNull final String command, @NotNull final List<String> arguments) {
        if (!"exit".equals(command)) {
            return false;
        }

        log.info("exit requested by another process");
        session.flush();
        ShutdownHelper.shutdown();
        return true;
    }
}
