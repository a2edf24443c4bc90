/*
 * Runs a Git job on a single repository: execute opens a repository for the stored reference,
 * takes the identity of its handle as the author, and passes them with the output, notification,
 * progress and cancellation objects to the subclass's run. The repository is closed when run
 * returns or throws, and the job returns no result.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job on one repository that acts in the name of the configured Git user.
 */
abstract class BaseOperation implements Job {
    @NotNull
    private final RepoRef repo;
    @NotNull
    private final UiContext uiContext;

    protected BaseOperation(@NotNull RepoRef repo, @NotNull UiContext uiContext) {
        this.repo = repo;
        this.uiContext = uiContext;
    }

    protected abstract void run(@NotNull GitRepository repository, @NotNull PersonIdent author, @NotNull CommandOutputSink outputSink,
                                @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken,
                                @NotNull UiContext uiContext) throws GitException;

    @Override
    @NotNull
    public Set getTargets() {
        // The job's only target is its repository.
        return Collections.singleton(repo);
    }

    @Override
    @Nullable
    public final Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output,
                                @NotNull ModelNotifier notifier, @NotNull Progress progress,
                                @NotNull CancelToken cancelToken) throws GitException {
        // try-with-resources closes the repository even when run throws GitException, which then
        // propagates to the caller.
        try (GitRepository repository = factory.createClientEnvironment(repo)) {
            run(repository, repository.openHandle().getIdentity(), output, notifier, progress, cancelToken, uiContext);
        }
        return null;
    }
}
