/*
 * One shared instance turns Path objects into absolute normalized strings and rewrites separators
 * in raw path strings. display delegates to that instance.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Formats file system paths for display: absolute, normalized and with the platform's separators.
 */
public final class PathFormatter {
    private static final PathFormatter INSTANCE = new PathFormatter();

    private PathFormatter() {
    }

    @NotNull
    public static PathFormatter getInstance() {
        return INSTANCE;
    }

    @NotNull
    public static String display(@NotNull Path path) {
        return INSTANCE.format(path);
    }

    @NotNull
    public String format(@NotNull Path path) {
        // A relative path resolves against the working directory. normalize removes "." and
        // "name/.." without touching the disk.
        return path.toAbsolutePath().normalize().toString();
    }

    @NotNull
    public String format(@NotNull String path) {
        // Both slash kinds become the platform separator.
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }
}
