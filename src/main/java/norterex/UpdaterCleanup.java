package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cleans up after the updater, which copies a prepared update from its work directory into the installation and
 * removes the work directory when it succeeded.
 */
public final class UpdaterCleanup {
    private static final Logger log = LoggerFactory.getLogger("norterex.update");

    public UpdaterCleanup(@NotNull final Shell mainFrame) {
    }

    @NotNull
    public static Path getUpdaterDir() {
        return Paths.get(System.getProperty("java.io.tmpdir"), "norterex-updater");
    }

    public static boolean isUpdaterDirPresent(@NotNull final Path updaterDir) {
        return Files.isDirectory(updaterDir);
    }

    @NotNull
    public static Path getUpdaterWorkDir(@NotNull final Path updaterDir) {
        return updaterDir.resolve("update");
    }

    /**
     * Removes what the last updater run left behind and appends its outcome to the log file.
     *
     * @return null if no updater ran, otherwise whether it installed the whole update
     */
    @Nullable
    public static Boolean cleanUp(@NotNull final Path logFile, @NotNull final Path workDir) {
        final Path updaterDir = workDir.getParent();
        if (updaterDir == null || !Files.isDirectory(updaterDir)) {
            return null;
        }

        final boolean success = !Files.exists(workDir);
        final String entry = new Date() + ": update " + (success ? "installed" : "not completely installed, leftovers removed") + System.lineSeparator();
        try {
            Files.writeString(logFile, entry, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (final IOException e) {
            log.warn("Could not write " + logFile, e);
        }

        try (Stream<Path> walk = Files.walk(updaterDir)) {
            for (final Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        } catch (final IOException e) {
            log.warn("Could not remove " + updaterDir, e);
        }
        return success;
    }

    /**
     * Installs the updates that were prepared for installation at start-up, then runs {@code runAfterUpdates}.
     * Update packages come from the vendor's update server only, which this build can't reach, so pending updates
     * are dropped with a log entry and nothing is installed.
     *
     * @return whether updates are installed and {@code runAfterUpdates} will run later
     */
    public boolean processPendingUpdates(@NotNull final Collection<?> pendingUpdates, @NotNull final Runnable runAfterUpdates, @NotNull final LicenseContext buildInfo, @Nullable final Date validity, @NotNull final UpdateCheck updateCheck, @NotNull final UiContext uiContext) {
        if (pendingUpdates.isEmpty()) {
            return false;
        }

        log.warn("Dropping " + pendingUpdates.size() + " pending update(s) for " + buildInfo.getDisplayVersion() + ": no update package available");
        return false;
    }
}
