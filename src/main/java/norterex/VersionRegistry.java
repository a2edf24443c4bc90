/*
 * Keeps the info of the running build in a static volatile field, replaced by each init call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows the build that is running.
 */
public final class VersionRegistry {
    @Nullable private static volatile LicenseContext current;

    private VersionRegistry() {
    }

    public static void init(@NotNull final LicenseContext buildInfo) {
        current = buildInfo;
    }
}
