/*
 * Base for jobs that act on one repository. The public execute opens a GitRepository for the
 * task's repository through the factory, passes it with a root node to the subclass's execute, and
 * closes it when that returns or throws. getTargets reports just that repository.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ExecutableTask implements Job {
    protected static final Logger LOG = LoggerFactory.getLogger("norterex.task");
    protected static final Logger LOGGER = LOG;
    /**
     * All three names refer to the same logger.
     */
    protected static final Logger log = LOG;

    @NotNull
    private final RepoRef repoRef;

    protected ExecutableTask(@NotNull RepoRef repoRef) {
        this.repoRef = repoRef;
    }

    @Nullable
    protected abstract Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository,
                                      @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                                      @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException;

    @Override
    @NotNull
    public Set getTargets() {
        // A one-element raw set: the task's only target is its own repository.
        return Collections.singleton(repoRef);
    }

    @Override
    @Nullable
    public final Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output,
                                @NotNull ModelNotifier notifier, @NotNull Progress progress,
                                @NotNull CancelToken cancelToken) throws GitException {
        // try-with-resources closes the repository even when the subclass throws GitException, so
        // the subclass must not keep it beyond its execute.
        try (GitRepository repository = factory.createClientEnvironment(repoRef)) {
            return execute(new NodeInfo(repoRef, ContextRef.ROOT), repository, output, notifier, progress, cancelToken);
        }
    }
}
