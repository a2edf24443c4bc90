/*
 * Repository task that runs the LFS install command, makes sure the LFS directory exists inside
 * the git directory and then reports file changes.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class LfsInstallTask extends ExecutableTask {
    LfsInstallTask(final LfsInstallJob lfsInstallJob, final RepoRef repoRef) {
        super(repoRef);
    }

    @Override
    protected Result execute(@NotNull final NodeHandle nodeHandle, @NotNull final GitRepository gitRepository, @NotNull final CommandOutputSink commandOutputSink, @NotNull final ModelNotifier modelNotifier, @NotNull final Progress progress, @NotNull final CancelToken cancelToken) throws GitException {
        gitRepository.createRebaseOperations().install(commandOutputSink.getOutputMode());
        final Path dir = gitRepository.openHandle().getGitDir();
        try {
            // createDirectories also succeeds when the directory already exists. An IOException is
            // rethrown as a GitException so the task fails like any other git error.
            Files.createDirectories(ContextRef.resolve(dir, PooledRepository.LFS_DIR));
        } catch (IOException e) {
            throw new GitException(e);
        }
        // The change is reported for the task's node with the flag set to true, after both the
        // install and the directory creation have succeeded.
        modelNotifier.notifyChanged(nodeHandle, AccessMode.FILES, true);
        return null;
    }
}
