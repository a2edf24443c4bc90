package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Creates temporary files of a repository in a folder of its Git directory.
 */
final class TempFiles {
    @NotNull
    private final Path dir;

    TempFiles(@NotNull Path dir) {
        this.dir = dir;
    }

    /** A new empty file whose name starts with the file name of the path and ends with the suffix. */
    @NotNull
    Path tempPath(@NotNull String path, @NotNull String suffix) throws IOException {
        return Files.createTempFile(dir, path.substring(path.lastIndexOf('/') + 1) + "-", suffix);
    }
}
