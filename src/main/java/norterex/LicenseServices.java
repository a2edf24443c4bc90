package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The licence services of one installation, as the setup steps are given them.
 */
public final class LicenseServices {
    @NotNull
    private final LicenseInfo installation;

    @NotNull
    public static LicenseServices create(@NotNull LicenseInfo installation) {
        return new LicenseServices(installation);
    }

    private LicenseServices(@NotNull LicenseInfo installation) {
        this.installation = installation;
    }
}
