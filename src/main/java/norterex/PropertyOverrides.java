/*
 * Sets user-chosen system properties at startup from two files in the settings directory. load
 * first hands the properties file to SettingsLoader. It then reads the VM options file, if it is a
 * regular file, and sets each -Dkey=value line whose key has no system property yet.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The system properties that the user sets in the settings directory: in the properties file, and as {@code -Dname=value}
 * lines of the VM options file. Properties given on the command line win.
 */
public final class PropertyOverrides {
    private static final Logger log = LoggerFactory.getLogger("norterex.startup");

    private final Path propertiesFile;
    private final Path vmOptionsFile;
    private final AppSettingsStore settings = new AppSettingsStore();

    public PropertyOverrides(@NotNull final LicenseInfo licenseInfo, @NotNull final String propertiesFileName, @NotNull final String vmOptionsFileName) {
        this.propertiesFile = licenseInfo.getSettingsDir().resolve(propertiesFileName);
        this.vmOptionsFile = licenseInfo.getSettingsDir().resolve(vmOptionsFileName);
    }

    public void load() {
        SettingsLoader.load(propertiesFile, log);

        if (!Files.isRegularFile(vmOptionsFile)) {
            return;
        }
        try {
            for (final String line : Files.readAllLines(vmOptionsFile, StandardCharsets.UTF_8)) {
                final String option = line.trim();
                final int equals = option.indexOf('=');
                // equals > 2 requires a non-empty key: "-Dx=1" gives key "x" and value "1", while
                // "-D=1" (equals at 2) and lines without "=" (equals is -1) are skipped.
                if (option.startsWith("-D") && equals > 2) {
                    final String key = option.substring(2, equals);
                    // A property that is already set, e.g. from the command line, is kept.
                    if (System.getProperty(key) == null) {
                        System.setProperty(key, option.substring(equals + 1));
                    }
                }
            }
        } catch (final IOException e) {
            // A read failure is only logged, and load returns normally.
            log.error("Failed to read " + vmOptionsFile, e);
        }
    }

    @NotNull
    public AppSettingsStore getSettings() {
        return settings;
    }
}
