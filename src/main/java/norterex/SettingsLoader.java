/*
 * Copies the entries of a properties file into the system properties, reading the file as UTF-8. A
 * missing file is skipped silently. A file that can't be read or is malformed is logged and
 * skipped, and no property is set from it.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the entries of the settings directory's {@code norterex.properties} system properties, so that
 * {@link LicenseSettings} finds them; properties given on the command line win.
 */
public final class SettingsLoader {
    private SettingsLoader() {
    }

    public static void load(@NotNull final LicenseInfo licenseInfo, @NotNull final Logger log) {
        load(licenseInfo.getSettingsDir().resolve("norterex.properties"), log);
    }

    static void load(@NotNull final Path file, @NotNull final Logger log) {
        if (!Files.isRegularFile(file)) {
            return;
        }

        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (final IOException | IllegalArgumentException e) {
            log.error("Failed to read " + file, e);
            return;
        }

        for (final String key : properties.stringPropertyNames()) {
            // Only properties that are not already set are copied, so values given on the command
            // line win; values taken from the file are trimmed.
            if (System.getProperty(key) == null) {
                System.setProperty(key, properties.getProperty(key).trim());
            }
        }
        // The count covers every entry in the file, including those skipped because they were
        // already set.
        log.info("Loaded " + properties.size() + " properties from " + file);
    }
}
