package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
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
    default int execute(@NotNull PathList command, @NotNull Path workdir, @Nullable Consumer envConfigurer,
                        @NotNull OutputStreamHandler stdoutHandler, @NotNull OutputStream stderr, @NotNull InputStream stdin,
                        @NotNull Credentials credentials, @Nullable CancelToken cancelToken, @NotNull Charsets charsets,
                        boolean interactive) throws GitException {
        stdoutHandler.start();
        try (PipedInputStream output = new PipedInputStream()) {
            final PipedOutputStream stdout = new PipedOutputStream(output);
            final CompletableFuture<Void> reader = CompletableFuture.runAsync(() -> {
                try {
                    stdoutHandler.handle(output);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            final int exitCode;
            try (stdout) {
                exitCode = execute(command, workdir, envConfigurer, stdout, stderr, stdin, credentials, cancelToken, charsets, interactive);
            }
            reader.join();
            return exitCode;
        } catch (IOException | CompletionException e) {
            throw new GitException(e);
        }
    }
}
