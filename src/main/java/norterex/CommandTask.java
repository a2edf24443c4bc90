/*
 * Runs one repository command as a background job and maps its outcome: a result is passed
 * through, a cancellation becomes a null result, and a Git failure is logged and rethrown
 * unchecked.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a repository command in the background with the Git environment of a window.
 */
final class CommandTask implements ProgressJob {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.command");

    @NotNull
    private final RepositoryCommand command;
    @NotNull
    private final CommandEnvironment environment;
    @NotNull
    private final ExecutionSettings settings;

    CommandTask(@NotNull RepositoryCommand command, @NotNull CommandEnvironment environment, @NotNull ExecutionSettings settings) {
        this.command = command;
        this.environment = environment;
        this.settings = settings;
    }

    @Nullable
    @Override
    public Result run(@NotNull Progress progress, @NotNull CancelToken cancelToken) {
        try {
            // The UI context comes from the settings given at construction, while progress and the
            // cancel token come from whoever runs the job.
            return command.run(environment, progress, cancelToken, settings.getUiContext());
        } catch (CancelledException | RequestCancelledException e) {
            LOG.debug("Command cancelled.");
            // Either kind of cancellation ends the job quietly with no result, so callers must
            // accept null.
            return null;
        } catch (GitException e) {
            LOG.error(e.getMessage(), e);
            // run declares no checked exception, so the GitException is wrapped, with the original
            // kept as its cause.
            throw new GitRuntimeException(e.getMessage(), e);
        }
    }
}
