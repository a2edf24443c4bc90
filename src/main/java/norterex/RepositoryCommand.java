package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command that runs Git on a repository in the background.
 */
public interface RepositoryCommand {
    Logger LOGGER = LoggerFactory.getLogger("norterex.command");
    /**
     * Both names refer to the same logger.
     */
    Logger LOG = LOGGER;

    /**
     * The result may be null; failures come as GitException or cancellation.
     */
    @Nullable
    Result run(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull Progress progress, @NotNull CancelToken cancelToken,
               @NotNull UiContext uiContext) throws RequestCancelledException, GitException;
}
