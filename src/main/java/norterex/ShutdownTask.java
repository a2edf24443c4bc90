package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Answers the "ping" of another process that checks whether this instance is still alive, e.g. because it did not
 * react on "exit".
 */
public final class ShutdownTask implements ListenerHub.Listener {
    private static final Logger log = LoggerFactory.getLogger("norterex.server");

    @Override
    public boolean handle(@NotNull final String command, @NotNull final List<String> arguments) {
        if (!"ping".equals(command)) {
            return false;
        }

        log.info("pinged by another process");
        return true;
    }
}
