/*
 * Creates the work from the supplier only when the model has a worktree, then routes it by type:
 * repository commands, repository tasks and tasks go to the refresh sink of the window, runnables
 * to the application executor.
 */
package norterex;

import java.util.function.Supplier;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the work that a supplier creates for a repository in the queue of its window.
 */
final class WorkflowLauncher {
    private WorkflowLauncher() {
    }

    static void launch(@NotNull Model model, @NotNull Supplier<?> supplier, @NotNull ActionEnvironment environment, @NotNull AppContext appContext) {
        if (model.getWorktree() == null) {
            return;
        }
        final Object work = supplier.get();
        final RefreshSink queue = environment.getRefreshSink();
        // The first matching check wins, so a value of several of these types takes the earliest
        // route.
        if (work instanceof RepositoryCommand) {
            queue.enqueueRepositoryCommand((RepositoryCommand) work);
        } else if (work instanceof RepositoryTask) {
            queue.enqueueCommand((RepositoryTask) work);
        } else if (work instanceof Task) {
            queue.enqueueTask((Task) work);
        } else if (work instanceof Runnable) {
            appContext.getExecutor().execute((Runnable) work);
        } else if (work != null) {
            // A null result is skipped silently; any other unknown type fails here.
            throw new IllegalArgumentException("Cannot launch " + work.getClass().getName());
        }
    }
}
