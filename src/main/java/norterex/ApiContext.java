package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the API requests of a hosting provider view and remembers which request is in flight.
 */
public abstract class ApiContext {
    /**
     * The services, environment and view state are fixed at construction; subclasses reach them
     * directly.
     */
    final AppServices services;
    final ActionEnvironment environment;
    final RepositoryViewState context;
    /** the previous id and the key of the request in flight, null when none is */
    @Nullable ReadResult cachedResult;

    /**
     * All three arguments are kept as given and never replaced afterwards.
     */
    protected ApiContext(@NotNull AppServices services, @NotNull ActionEnvironment environment, @NotNull RepositoryViewState context) {
        this.services = services;
        this.environment = environment;
        this.context = context;
    }

    /**
     * Runs the items of a finished request for the repository of the provider.
     */
    protected abstract void runAction(@NotNull RepoRef repo, @NotNull List items);
}
