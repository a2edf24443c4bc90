/*
 * Saves a diff side to disk. It resolves the file below the repository path, or takes the
 * repository path itself when no path is given, and refuses a directory with a GitException. The
 * target then writes the file, and a "Saved" line naming it goes to the output.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saves the text of a diff side into the working tree file of a repository.
 */
final class ContextWriter {
    private ContextWriter() {
    }

    static void write(@NotNull RepoRef repository, @Nullable ContextRef path, @NotNull WriteTarget target,
                      @NotNull GitRepository context, @NotNull OutputMode output) throws GitException, IOException {
        final Path file = path != null ? ContextRef.resolve(repository.getPath(), path) : repository.getPath();
        if (Files.isDirectory(file)) {
            throw new GitException(file + " is not a file of the working tree of " + context.getPath());
        }
        target.writeTo(file);
        output.onOutputLine("Saved " + file);
    }
}
