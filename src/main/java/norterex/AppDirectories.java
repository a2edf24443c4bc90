/*
 * Finds preferences.yml in the running version's settings directory, building the license info
 * anew on each call.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class AppDirectories {
    private AppDirectories() {
    }

    /**
     * The preferences file of the current version's settings directory.
     */
    @NotNull
    public static Path getSettingsFile() {
        final LicenseInfo info = LicenseInfo.create(BuildInfo2.getInstance().getShortVersion(), LicenseInfo.defaultUserDataDir());
        return info.getSettingsDir().resolve("preferences.yml");
    }
}
