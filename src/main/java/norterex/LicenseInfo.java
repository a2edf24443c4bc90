package norterex;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where this installation lives and where it keeps the settings and data of one version.
 */
public final class LicenseInfo {

    private static final String SETTINGS_DIR_PROPERTY = "norterex.settings.dir";
    private static final String INSTALL_DIR_PROPERTY = "norterex.install.dir";

    @NotNull
    public static LicenseInfo create(@NotNull String version, @NotNull Path userDataDir) {
        return new LicenseInfo(version, userDataDir, findInstallDir());
    }

    /**
     * The directory for the settings of all versions: the system property {@code norterex.settings.dir} or the
     * usual place of the operating system.
     */
    @NotNull
    public static Path defaultUserDataDir() {
        final Path dir = NioFiles.parsePath(System.getProperty(SETTINGS_DIR_PROPERTY));
        return dir != null ? dir.toAbsolutePath() : systemUserDataDir();
    }

    @NotNull
    public static Path getDefaultHome() {
        return defaultUserDataDir();
    }

    @NotNull
    private static Path systemUserDataDir() {
        final Path home = Paths.get(LicenseSettings.USER_HOME);
        if (OsUtil.isWindows()) {
            final String appData = System.getenv("APPDATA");
            return (appData != null ? Paths.get(appData) : home.resolve("AppData/Roaming")).resolve("norterex");
        }
        if (OsUtil.isMac()) {
            return home.resolve("Library/Preferences/NorteRex");
        }
        final String xdgConfig = System.getenv("XDG_CONFIG_HOME");
        return (xdgConfig != null && !xdgConfig.isEmpty() ? Paths.get(xdgConfig) : home.resolve(".config")).resolve("norterex");
    }

    /**
     * The system property {@code norterex.install.dir}, else the parent of the directory with the application's jar.
     */
    @NotNull
    private static Path findInstallDir() {
        final Path dir = NioFiles.parsePath(System.getProperty(INSTALL_DIR_PROPERTY));
        if (dir != null) {
            return dir.toAbsolutePath();
        }
        final CodeSource source = LicenseInfo.class.getProtectionDomain().getCodeSource();
        if (source != null) {
            try {
                final Path location = Paths.get(source.getLocation().toURI()).toAbsolutePath();
                final Path parent = location.getParent();
                if (parent != null && parent.getParent() != null) {
                    return parent.getParent();
                }
            } catch (URISyntaxException | IllegalArgumentException e) {
                // fall through to the working directory
            }
        }
        return Paths.get("").toAbsolutePath();
    }

    private final String version;
    private final Path userDataDir;
    private final Path installDir;

    private LicenseInfo(@NotNull String version, @NotNull Path userDataDir, @NotNull Path installDir) {
        this.version = version;
        this.userDataDir = userDataDir.toAbsolutePath();
        this.installDir = installDir;
    }

    /**
     * Whether the settings are at the usual place of the operating system.
     */
    public boolean isDefaultLocation() {
        return userDataDir.equals(systemUserDataDir().toAbsolutePath());
    }

    @NotNull
    public Path getSettingsDir() {
        return userDataDir.resolve(version);
    }

    @NotNull
    public Path getDataDir() {
        return getSettingsDir();
    }

    @NotNull
    public Path getDataDirectory() {
        return getSettingsDir();
    }

    /**
     * Directory for the files of the running instance (port and lock files).
     */
    @NotNull
    public Path getDirectory() {
        return getSettingsDir();
    }

    @NotNull
    public Path getCacheDir() {
        return getSettingsDir().resolve("cache");
    }

    @NotNull
    public Path getTempDir() {
        return getSettingsDir().resolve("temp");
    }

    /**
     * Directory for the AI logs.
     */
    @NotNull
    public Path e() {
        final Path dir = getSettingsDir().resolve("ai-logs");
        NioFiles.createDirectories(dir);
        return dir;
    }

    @NotNull
    public Path getLogFile() {
        return getSettingsDir().resolve("log.txt");
    }

    @NotNull
    public Path getInstallDir() {
        return installDir;
    }

    @NotNull
    public Path getInstallationDirectory() {
        return installDir;
    }

    /**
     * The application bundle on macOS, null if not run from one.
     */
    @Nullable
    public Path getInstallationPath() {
        for (Path dir = installDir; dir != null; dir = dir.getParent()) {
            final Path name = dir.getFileName();
            if (name != null && name.toString().endsWith(".app")) {
                return dir;
            }
        }
        return null;
    }

    /**
     * Directory of the bundled tools (e.g. Git).
     */
    @NotNull
    public Path getBundleDirectory() {
        return installDir.resolve("lib");
    }

    /**
     * Directory with the default settings files that are copied into a new settings directory.
     */
    @NotNull
    public Path getDefaultsDir() {
        final Path defaults = installDir.resolve("defaults");
        return Files.isDirectory(defaults) ? defaults : installDir.resolve("lib/defaults");
    }

    @Override
    public String toString() {
        return getSettingsDir().toString();
    }
}
