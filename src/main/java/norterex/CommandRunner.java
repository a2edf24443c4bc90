package norterex;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs Git command lines in a working directory and reports the Git version that runs them.
 */
public interface CommandRunner extends RepoProps, GitCommandContext {
    @NotNull
    CommandRunner asRunner();

    @NotNull
    @Override
    default ObjectIdFactory getConfig() {
        // The configuration asked for here is the runner's object id factory.
        return getIdFactory();
    }

    /** The runner runs the commands itself. */
    @NotNull
    @Override
    default RepoProps getProps() {
        // Properties and commands therefore come from the same object.
        return this;
    }

    /** The working tree of the repository the commands run in. */
    @NotNull
    Path getPath();

    /** The version of the Git executable, which the commands compare with the versions their options need. */
    @Override
    default String getDirectory() throws CancelledException {
        // Null when getVersion gives null.
        return getVersion();
    }

    // a remote URL is the listener whose transports the environment of the Git client adds
    @Override
    default int execute(@NotNull PathList command, @NotNull Path workdir, @Nullable Consumer envConfigurer, @NotNull OutputStream stdout,
                        @NotNull OutputStream stderr, @NotNull InputStream stdin, @NotNull Credentials credentials,
                        @Nullable CancelToken cancelToken, @NotNull Charsets charsets, boolean interactive) throws GitException {
        // The cast picks the abstract overload taking a listener; a plain RemoteUrl could also
        // match this default method itself.
        return execute(command, workdir, envConfigurer, stdout, stderr, stdin, (ExecutionListener) (credentials instanceof RemoteUrl url ? url : null), cancelToken, charsets, interactive);
    }

    @Override
    default int execute(@NotNull PathList command, @NotNull Path workdir, @Nullable Consumer envConfigurer, @NotNull OutputStreamHandler stdoutHandler,
                        @NotNull OutputStream stderr, @NotNull InputStream stdin, @NotNull Credentials credentials,
                        @Nullable CancelToken cancelToken, @NotNull Charsets charsets, boolean interactive) throws GitException {
        // The same cast and rule as in the stream variant.
        return execute(command, workdir, envConfigurer, stdoutHandler, stderr, stdin, (ExecutionListener) (credentials instanceof RemoteUrl url ? url : null), cancelToken, charsets, interactive);
    }

    /** The factory of the object ids of the repository the commands run in. */
    @NotNull
    ObjectIdFactory getIdFactory();

    /**
     * May be null; getDirectory passes that null on.
     */
    @Nullable
    String getVersion() throws CancelledException, ProcessException;

    int execute(@NotNull PathList command, @NotNull Path workdir, @Nullable Consumer consumer, @NotNull OutputStream stdout,
                @NotNull OutputStream stderr, @NotNull InputStream stdin, @Nullable ExecutionListener listener,
                @Nullable CancelToken cancelToken, @NotNull Charsets charset, boolean verbose) throws GitException;

    int execute(@NotNull PathList command, @NotNull Path workdir, @Nullable Consumer consumer, @NotNull OutputStreamHandler stdoutHandler,
                @NotNull OutputStream stderr, @NotNull InputStream stdin, @Nullable ExecutionListener listener,
                @Nullable CancelToken cancelToken, @NotNull Charsets charset, boolean verbose) throws GitException;

    /** Whether a command of the runner's window is in progress; a plain runner runs each command when asked and queues none. */
    default boolean isProcessingCommand() {
        return false;
    }
}
