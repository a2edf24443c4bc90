package norterex;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Either:
 * <ul>
 * <li>Run a Git command
 * <li>Pipe data through a Git command (see {@link #pipe})
 * </ul>
 */
public class GitCommandRunner {

    private final Path workDir;
    private final CommandExecutor executor;
    private final PathList args;

    /**
     * envConfigurer and cancelToken may stay null. They are handed to the executor unchanged.
     */
    private Consumer envConfigurer;
    private Credentials credentials;
    private CancelToken cancelToken;
    private boolean interactive;
    private boolean ignoreFailure;

    public GitCommandRunner(
            @NotNull Path workDir,
            @NotNull CommandExecutor executor,
            @NotNull PathList args
    ) {
        // Starts with no credentials. setCredentials can still replace them with null.
        this.credentials = Credentials.none();
        this.workDir = workDir;
        this.executor = executor;
        this.args = args;
    }

    public GitCommandRunner setEnvConfigurer(@Nullable Consumer value) {
        this.envConfigurer = value;
        return this;
    }

    public GitCommandRunner setCancelToken(@Nullable CancelToken value) {
        this.cancelToken = value;
        return this;
    }

    public GitCommandRunner withCancelToken(@Nullable CancelToken value) {
        return setCancelToken(value);
    }

    public GitCommandRunner setCredentials(@Nullable Credentials value) {
        this.credentials = value;
        return this;
    }

    /**
     * Only sets credentials, exactly as setCredentials does.
     */
    public GitCommandRunner withUrl(@Nullable Credentials value) {
        return setCredentials(value);
    }

    public GitCommandRunner setInteractive(boolean value) {
        this.interactive = value;
        return this;
    }

    /** Whether a failing exit status is left to the handler instead of being thrown. */
    public GitCommandRunner setIgnoreFailure(boolean value) {
        this.ignoreFailure = value;
        return this;
    }

    /**
     * Runs a Git command.
     */
    public int run(@NotNull OutputMode handler) throws GitException {
        return runWithProgress(handler, (ProgressParser) null);
    }

    /**
     * The listed exit statuses are returned instead of thrown.
     */
    public int run(@NotNull OutputMode handler, int... nonZeroExitStatuses) throws GitException {
        return runWithProgress(handler, null, nonZeroExitStatuses);
    }

    public int run(@NotNull MergeOutputHandler handler, int... nonZeroExitStatuses) throws GitException {
        return runWithHandler(handler, nonZeroExitStatuses);
    }

    public int execute(@NotNull OutputMode handler) throws GitException {
        return run(handler);
    }

    /**
     * Runs a Git command and reads the output using the specified
     * {@link ProgressParser}.
     */
    public int runWithProgress(@NotNull OutputMode handler, @Nullable ProgressParser progressParser, int... nonZeroExitStatuses)
            throws GitException {
        MergeOutputHandler merge = new MergeOutputHandler(handler, progressParser, false);
        return runWithHandler(merge, nonZeroExitStatuses);
    }

    /**
     * Runs a Git command and reads the output using the specified
     * {@link MergeOutputHandler}.
     */
    public int runWithHandler(@NotNull MergeOutputHandler handler, int... nonZeroExitStatuses)
            throws GitException {
        OutputMode output = IgnoreOption.outputOf(handler);
        OutputProcessIO process = new OutputProcessIO(output);
        int result = execute(process, output);
        return verifyResult(handler, result, nonZeroExitStatuses);
    }

    /**
     * Runs a Git command for merge operations.
     *
     * @param handler           handler that processes the command output
     * @param okayExitStatuses  exit statuses for which the output is checked for a conflict
     * @throws GitException     the command failed or stopped with a conflict
     */
    public int runChecked(@NotNull OutputMode handler, int... okayExitStatuses)
            throws GitException {
        // The true flag builds a handler for merge-style output, unlike the false used by
        // runWithProgress.
        MergeOutputHandler merge = new MergeOutputHandler(handler, null, true);
        OutputProcessIO process = new OutputProcessIO(merge);
        int result = execute(process, merge);
        // Conflict handling applies only when the status is one of okayExitStatuses and the output
        // showed a conflict. Any other non-zero status goes to verifyResult with no accepted
        // statuses, so it throws unless ignoreFailure is set.
        if ((result != 0) &&
                IntStream.of(okayExitStatuses).anyMatch((status) -> status == result) &&
                merge.isConflicted()) {
            String message = merge.getMessage();
            // Output ending in "aborting", in any case, is thrown as is: no conflict is marked and
            // nothing is wrapped as fatal.
            if ((message != null) && message.toLowerCase().endsWith("aborting")) {
                throw merge.createException(args.getRoot(), result);
            }
            // Progress is finished and the conflict recorded on the handler before the exception
            // leaves.
            merge.finishProgress();
            merge.markConflict();
            throw GitFatalException.wrap(merge.createException(args.getRoot(), result));
        }
        return verifyResult(merge, result);
    }

    /**
     * Runs a Git command without checking its exit status.
     *
     * @param handler handler that processes the command output
     */
    public int runSimple(@NotNull OutputMode handler) throws GitException {
        // The status is returned even when non-zero. ignoreFailure plays no part here.
        OutputProcessIO process = new OutputProcessIO(handler);
        return execute(process, handler);
    }

    /**
     * Runs the Git command with the given {@link ProcessIO}.
     */
    public int execute(@NotNull ProcessIO io, @NotNull Charsets charsets) throws GitException {
        return executor.execute(args, workDir, envConfigurer, io.getOut(), io.getErr(), io.getIn(), credentials, cancelToken, charsets, interactive);
    }

    public int runWithProcessIo(@NotNull ProcessIO io, @NotNull Charsets charsets) throws GitException {
        return execute(io, charsets);
    }

    public int runWithInput(@NotNull InputStream stdin, @NotNull OutputStreamHandler handler, @NotNull OutputStream stderr, @NotNull Charsets charsets)
            throws GitException {
        return pipe(stdin, handler, stderr, charsets);
    }

    /**
     * Runs a Git command and pipes data through standard input/standard output.
     */
    public int pipe(@NotNull InputStream stdin, @NotNull OutputStreamHandler handler, @NotNull OutputStream stderr, @NotNull Charsets charsets)
            throws GitException {
        // Unlike execute, stdout goes straight to the handler and stderr to the given stream.
        return executor.execute(args, workDir, envConfigurer, handler, stderr, stdin, credentials, cancelToken, charsets, interactive);
    }

    private int verifyResult(@NotNull MergeOutputHandler handler, int exitCode, int... okayExitStatuses)
            throws GitCommandFailedException {
        // okayExitStatuses is searched with binarySearch, so it must be in ascending order. Status
        // 0 always passes, and ignoreFailure lets every status pass.
        if ((exitCode != 0) && !ignoreFailure && (Arrays.binarySearch(okayExitStatuses, exitCode) < 0)) {
            throw handler.createException(args.getRoot(), exitCode);
        }
        return exitCode;
    }
}
