package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Stops this instance when the updater asks for it ("update-install"), so that it can replace the installation.
 */
public final class UpdateListener implements ListenerHub.Listener {
    private static final Logger log = LoggerFactory.getLogger("norterex.update");

    @Override
    public boolean handle(@NotNull final String command, @NotNull final List<String> arguments) {
        if (!"update-install".equals(command)) {
            return false;
        }

        log.info("stopping for the installation of an update");
        ShutdownHelper.shutdown();
        return true;
    }
}
