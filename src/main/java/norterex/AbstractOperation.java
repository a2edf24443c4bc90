/*
 * Adapts the task's execute signature to one that takes a Monitor. The final override wraps the
 * Progress with Monitor.of and forwards every other argument unchanged to the abstract overload
 * that subclasses implement.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job on one repository that reports its progress to a {@link Monitor}.
 */
public abstract class AbstractOperation extends ExecutableTask {
    protected AbstractOperation(@NotNull RepoRef repoRef) {
        super(repoRef);
    }

    @Nullable
    protected abstract Result execute(@NotNull NodeHandle nodeHandle, @NotNull GitRepository gitRepository,
                                      @NotNull CommandOutputSink commandOutputSink, @NotNull ModelNotifier modelNotifier,
                                      @NotNull Monitor monitor, @NotNull CancelToken cancelToken) throws GitException;

    /**
     * Final, so subclasses cannot replace the wrapping; they implement only the Monitor overload.
     */
    @Override
    @Nullable
    protected final Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository,
                                   @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                                   @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        return execute(node, repository, output, notifier, Monitor.of(progress), cancelToken);
    }
}
