package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A step of an operation on a repository that may check out other commits.
 */
public abstract class RepositoryStep {
    /** Runs the step; returns whether it has changed the checked out commit, so that submodules follow. */
    public abstract boolean runCheckout(@NotNull GitRepository repo, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                                        @NotNull Progress monitor, @NotNull CancelToken cancelToken) throws GitException;
}
