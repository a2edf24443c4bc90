/*
 * Base class for commands that run Git through a CommandExecutor. Subclasses call createRunner to
 * get a GitCommandRunner bound to a working path and an argument list. They can also call execute,
 * which runs the command at once and passes its output to a MergeOutputHandler without a conflict
 * check.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitOperation {
    protected static final Logger LOG = LoggerFactory.getLogger("norterex.operation.cgit");
    /**
     * Executor passed to every runner this class creates.
     */
    private final CommandExecutor repository;

    protected GitOperation(@NotNull CommandExecutor repository) {
        this.repository = repository;
    }

    protected final String getDirectory() throws CancelledException, GitIoException {
        return repository.getDirectory();
    }

    /** The version of the Git executable. */
    protected final String getVersion() throws CancelledException, GitIoException {
        return getDirectory();
    }

    protected final String getGitVersion() throws CancelledException, GitIoException {
        return getVersion();
    }

    /**
     * No exit statuses are allowed and the runner is new, so any non-zero exit status is thrown as
     * a command failure.
     */
    protected final void execute(@NotNull Path path, @NotNull PathList cmd, @NotNull OutputMode onOutput) throws GitException {
        createRunner(path, cmd).runWithHandler(new MergeOutputHandler(onOutput, null, false));
    }
    protected final void execute(@NotNull Path path, @NotNull PathList cmd, @NotNull OutputMode onOutput, @Nullable ProgressParser progressParser) throws GitException {
        createRunner(path, cmd).runWithHandler(new MergeOutputHandler(onOutput, progressParser, false));
    }
    /**
     * Each call builds a fresh runner, so credentials, a cancel token or environment set on one
     * runner never carry over to the next.
     */
    protected final GitCommandRunner createRunner(@NotNull Path path, @NotNull PathList cmd) {
        return new GitCommandRunner(path, repository, cmd);
    }
}
