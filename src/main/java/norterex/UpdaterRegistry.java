package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows the class that checks for and installs updates of the running build.
 */
public final class UpdaterRegistry {
    @Nullable private static volatile LicenseContext build;
    @Nullable private static volatile String updaterClassName;

    private UpdaterRegistry() {
    }

    public static void register(@NotNull final LicenseContext buildInfo, @NotNull final Logger logger, @NotNull final String className) {
        build = buildInfo;
        updaterClassName = className;
        logger.info("updater " + className + " registered for version " + buildInfo.getDisplayVersion());
    }
}
