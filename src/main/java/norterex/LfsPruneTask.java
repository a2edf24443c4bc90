/*
 * Repository task that runs the LFS prune command using the sink's output mode. It reports no
 * model changes afterwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LfsPruneTask extends ExecutableTask {
    LfsPruneTask(final LfsPruneJob lfsPruneJob, final RepoRef repoRef) {
        super(repoRef);
    }

    @Override
    protected Result execute(@NotNull final NodeHandle nodeHandle, @NotNull final GitRepository gitRepository, @NotNull final CommandOutputSink commandOutputSink, @NotNull final ModelNotifier modelNotifier, @NotNull final Progress progress, @NotNull final CancelToken cancelToken) throws GitException {
        gitRepository.createRebaseOperations().prune(commandOutputSink.getOutputMode());
        return null;
    }
}
