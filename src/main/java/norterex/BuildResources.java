package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * The resources of the installed build: the build properties in the program's resources and in its installation
 * directory.
 */
public final class BuildResources {
    private static final String FILE_NAME = "build.properties";
    private static final BuildResources INSTANCE = new BuildResources();

    private BuildResources() {
    }

    @NotNull
    public static BuildResources getInstance() {
        return INSTANCE;
    }

    /** The build properties of the given resource; empty ones when the program has none. */
    @NotNull
    public static BuildProperties load(@NotNull String resource) {
        final Properties properties = new Properties();
        final URL url = BuildResources.class.getResource(resource);
        if (url != null) {
            try (InputStream stream = url.openStream()) {
                properties.load(stream);
            } catch (IOException ignored) {
                // a damaged resource counts as a missing one
            }
        }
        return new BuildProperties(properties);
    }

    /** The build properties that the installation in the directory was set up with. */
    @NotNull
    public static BuildProperties read(@NotNull Path installationDir) throws IOException {
        final Properties properties = new Properties();
        try (InputStream stream = Files.newInputStream(installationDir.resolve(FILE_NAME))) {
            properties.load(stream);
        }
        return new BuildProperties(properties);
    }

    /** The directory that holds the program's jar. */
    @NotNull
    public static Path getInstallationDir() {
        try {
            final Path location = Path.of(BuildResources.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isDirectory(location) ? location : location.toAbsolutePath().getParent();
        } catch (URISyntaxException | SecurityException | NullPointerException ex) {
            return Path.of("").toAbsolutePath();
        }
    }
}
