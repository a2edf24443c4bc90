package norterex;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs Git commands for a repository directory.
 */
public interface CommandExecutor {
    String getDirectory() throws CancelledException, GitIoException;

    /**
     * Runs a Git command line in the working directory and returns its exit code.
     */
    int execute(@NotNull PathList command, @NotNull Path workdir, @Nullable Consumer envConfigurer, @NotNull OutputStream stdout,
                @NotNull OutputStream stderr, @NotNull InputStream stdin, @NotNull Credentials credentials,
                @Nullable CancelToken cancelToken, @NotNull Charsets charsets, boolean interactive) throws GitException;

    /**
     * Runs a Git command line whose standard output the handler reads while the command runs.
     */
    int execute(@NotNull PathList command, @NotNull Path workdir, @Nullable Consumer envConfigurer, @NotNull OutputStreamHandler stdoutHandler,
                @NotNull OutputStream stderr, @NotNull InputStream stdin, @NotNull Credentials credentials, @Nullable CancelToken cancelToken,
                @NotNull Charsets charsets, boolean interactive) throws GitException;
}
