package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Prepares the directories that the running instance writes its temporary and cached files to.
 */
public final class SystemSetup {
    private SystemSetup() {
    }

    public static void init(@NotNull final LicenseInfo licenseInfo, @NotNull final Logger logger) {
        for (final Path dir : new Path[]{licenseInfo.getTempDir(), licenseInfo.getCacheDir()}) {
            if (!NioFiles.createDirectories(dir)) {
                logger.warn("Could not create directory " + NioFiles.getPathString(dir));
            }
        }
    }
}
