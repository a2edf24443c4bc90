package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Saves the text of a diff side into a file of the file system.
 */
final class RootWriter {
    private RootWriter() {
    }

    static void write(@NotNull Path file, @NotNull OutputTarget text, @NotNull WriteOptions options, @NotNull ProgressSink lineBreaks)
            throws IOException {
        if (Files.isDirectory(file)) {
            throw new IOException(file + " is a directory");
        }
        new WriteTarget(text, options, lineBreaks).writeTo(file);
    }
}
