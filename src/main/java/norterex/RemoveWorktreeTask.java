/*
 * Runs as a job whose only target is one repository. It opens a Git environment rooted at the
 * remaining worktree, removes the other worktree from there, and then has the worktree manager
 * forget the removed root on the UI thread.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes an added worktree with {@code git worktree remove}, run in the other worktree, and forgets its root.
 */
final class RemoveWorktreeTask implements Job {
    @NotNull
    private final RepoRef repository;
    @NotNull
    private final Path removedPath;
    @NotNull
    private final Path remainingPath;
    @NotNull
    private final WorktreeManager worktreeManager;

    RemoveWorktreeTask(@NotNull RepoRef repository, @NotNull Path removedPath, @NotNull Path remainingPath, @NotNull WorktreeManager worktreeManager) {
        this.repository = repository;
        this.removedPath = removedPath;
        this.remainingPath = remainingPath;
        this.worktreeManager = worktreeManager;
    }

    @NotNull
    @Override
    public Set getTargets() {
        return Collections.singleton(repository);
    }

    @Nullable
    @Override
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                          @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // The command runs from remainingPath, not from the directory being removed.
        // Try-with-resources closes the environment before the root is forgotten.
        try (GitRepository remaining = factory.createClientEnvironment(() -> remainingPath)) {
            remaining.createQueryOperations().removeWorktree(removedPath, output.getOutputMode());
        }
        // This line is reached only when the removal did not throw, so a GitException leaves the
        // root known. syncExec waits until the UI thread has run the call.
        UiThread.syncExec(() -> worktreeManager.forgetRoot(removedPath));
        return null;
    }
}
