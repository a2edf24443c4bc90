package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Path functions for the arguments and locations of Git commands.
 */
public final class PathUtil {
    private PathUtil() {
    }

    /** The path as Git expects it on the command line, with forward slashes. */
    @NotNull
    public static String pathToString(@NotNull Path path) {
        return File.separatorChar == '/' ? path.toString() : path.toString().replace(File.separatorChar, '/');
    }

    /** The path with all symbolic links resolved; fails if it does not exist. */
    @NotNull
    public static Path realPath(@NotNull Path path) throws IOException {
        return path.toRealPath();
    }
}
