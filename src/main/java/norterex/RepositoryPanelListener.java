package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the repository panel of a working tree window has finished work: the window's repositories are refreshed
 * on the window's work queue.
 */
final class RepositoryPanelListener implements Runnable {
    @NotNull
    private final WorkingTreeFrame frame;
    @NotNull
    private final WorkQueue workQueue;

    RepositoryPanelListener(@NotNull WorkingTreeFrame frame, @NotNull WorkQueue workQueue) {
        this.frame = frame;
        this.workQueue = workQueue;
    }

    @Override
    public void run() {
        // The refresh is queued on the window's work queue. The tabs are read when the job runs,
        // not when run() is called.
        workQueue.execute(() -> {
            for (RepositoryTab tab : frame.selectionModel.getTabs()) {
                frame.refreshManager.refreshRepository(tab, Set.of(), false, false, true, null);
            }
        });
    }
}
