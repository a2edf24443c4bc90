/*
 * Hands every Git command to a GitClient, which is its only state. Both execute variants pass
 * their arguments through unchanged except the credentials, and getDirectory returns the client's
 * version.
 */
package norterex;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the Git commands with the Git executable of a client.
 */
final class CommandFactoryImpl implements CommandFactory {
    @NotNull
    private final GitClient client;

    CommandFactoryImpl(@NotNull GitClient client) {
        this.client = client;
    }

    /** The version of the Git executable. */
    @Override
    public String getDirectory() throws CancelledException, GitIoException {
        // Any CancelledException or GitIoException from the client passes through unchanged.
        return client.getVersion();
    }

    // a remote URL is the listener whose transports the environment of the Git client adds
    @Override
    public int execute(@NotNull PathList command, @NotNull Path workdir, @Nullable Consumer envConfigurer, @NotNull OutputStream stdout,
                       @NotNull OutputStream stderr, @NotNull InputStream stdin, @NotNull Credentials credentials,
                       @Nullable CancelToken cancelToken, @NotNull Charsets charsets, boolean interactive) throws GitException {
        // The client receives the credentials only when they are a RemoteUrl; any other kind of
        // credentials becomes null. An empty list is passed just before the interactive flag, and
        // the client's exit code is returned as it is.
        return client.execute(command, workdir, envConfigurer, stdout, stderr, stdin, credentials instanceof RemoteUrl url ? url : null, cancelToken, charsets, Collections.emptyList(), interactive);
    }

    /**
     * Works like the stream variant, but a handler reads standard output while the command runs;
     * credentials are narrowed to a RemoteUrl the same way.
     */
    @Override
    public int execute(@NotNull PathList command, @NotNull Path workdir, @Nullable Consumer envConfigurer, @NotNull OutputStreamHandler stdoutHandler,
                       @NotNull OutputStream stderr, @NotNull InputStream stdin, @NotNull Credentials credentials,
                       @Nullable CancelToken cancelToken, @NotNull Charsets charsets, boolean interactive) throws GitException {
        return client.execute(command, workdir, envConfigurer, stdoutHandler, stderr, stdin, credentials instanceof RemoteUrl url ? url : null, cancelToken, charsets, Collections.emptyList(), interactive);
    }
}
