/*
 * Runs one Git subcommand in a directory with empty standard input and collects what it prints. A
 * non-zero exit code becomes a GitException that carries the captured standard error; otherwise
 * standard output is decoded as UTF-8 and split into lines.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a Git command in a repository and returns the lines it printed.
 */
final class GitOutput {
    private GitOutput() {
    }

    @NotNull
    static List<String> lines(@NotNull GitClient git, @NotNull Path directory, @NotNull String command, @NotNull String... arguments) throws GitException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final int exitCode = git.execute(PathList.of(command, arguments), directory, out, err, InputStream.nullInputStream(), null, null, Charsets.DEFAULT);
        if (exitCode != 0) {
            throw new GitException("git " + command + " failed", err.toString(StandardCharsets.UTF_8));
        }
        // Empty lines are dropped, so output that is only a newline gives an empty list; the
        // returned list is unmodifiable.
        return out.toString(StandardCharsets.UTF_8).lines().filter(line -> !line.isEmpty()).toList();
    }
}
