/*
 * Keeps the file monitor's watch list in step with the repositories the window has open: each
 * registry batch change or selection change recomputes the open set, starts watching new roots and
 * stops the rest. Changes reported by the monitor are collected per root and read with one delayed
 * refresh of the matching tabs on the UI thread. Path changes from the registry refresh open
 * repositories directly, and only while monitoring is enabled and not paused. The factory
 * registers the listeners and starts the first watches; dispose stops all watches.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Display;

import org.jetbrains.annotations.NotNull;

/**
 * Watches the repositories known to the registry for the working tree window: a changed repository that the window has
 * open is read anew, one removed from the registry is dropped from the window. The file monitor watches the open
 * repositories, their working trees and Git directories.
 */
final class RepositoryWatcher implements RefreshEventListener, SelectionModel.Listener {
    @NotNull
    private final RepositoryRegistry registry;
    @NotNull
    private final MonitorConfig fileMonitor;
    @NotNull
    private final WorkingTreeFrame frame;
    @NotNull
    private final RepositoryMonitor monitor;
    /**
     * The roots now being watched; only the synchronized monitorOpen and dispose touch it.
     */
    private final Set<Path> monitored = new HashSet<>();
    /**
     * A root stays here from its first reported change until its delayed refresh runs, so further
     * changes in that time schedule nothing more; it is concurrent because the monitor callback
     * and the UI-thread refresh both touch it.
     */
    private final Set<Path> waiting = ConcurrentHashMap.newKeySet();

    private RepositoryWatcher(@NotNull RepositoryRegistry registry, @NotNull MonitorConfig fileMonitor, @NotNull WorkingTreeFrame frame,
                              @NotNull MonitorConfig watchSettings) {
        this.registry = registry;
        this.fileMonitor = fileMonitor;
        this.frame = frame;
        monitor = new RepositoryMonitor((commonObjects, paths, root) -> {
            // the changes within the delay are read with one refresh
            if (root != null && waiting.add(root)) {
                // timerExec needs the UI thread's display, so the timer is set from within
                // asyncExec.
                UiThread.asyncExec(() -> Display.getCurrent().timerExec(RefreshOptions.DEFAULT.getDelayMillis(), () -> refresh(root)));
            }
        }, SetFilter.IDENTITY, frame.appContext.getScheduler(), watchSettings, new RefreshCallbacks(frame));
    }

    @NotNull
    static RepositoryWatcher create(@NotNull RepositoryRegistry registry, @NotNull MonitorConfig fileMonitor, @NotNull WorkingTreeFrame frame,
                                    @NotNull ListLoaderFactory loaders, @NotNull Preferences watchOptions, @NotNull MonitorConfig watchSettings) {
        final RepositoryWatcher watcher = new RepositoryWatcher(registry, fileMonitor, frame, watchSettings);
        registry.addListener(watcher);
        frame.selectionModel.addListener(watcher);
        // Repositories already open when the watcher is made are watched from the start.
        watcher.monitorOpen();
        return watcher;
    }

    @Override
    public void onPathsChanged(@NotNull Set changes) {
        if (!fileMonitor.isEnabled() || fileMonitor.isPaused()) {
            return;
        }
        for (FileStatus repository : frame.selectionModel.getRepositories()) {
            if (changes.contains(repository.getPath())) {
                FileRefresher.refresh(repository.getPath(), AccessMode.FULL);
            }
        }
    }

    @Override
    public void onItemRemoved(@NotNull RepositoryNode item) {
        // The tabs are refreshed later, on the UI thread.
        UiThread.asyncExec(() -> frame.selectionModel.refreshTabs());
    }

    @Override
    public void onBatchChanged(@NotNull Set changed, @NotNull List ordered, @NotNull Set confirmed) {
        monitorOpen();
    }

    @Override
    public void selectionChanged(@NotNull Set<FileStatus> selected) {
        monitorOpen();
    }

    /** Has the file monitor watch the repositories the window has open, and only those. */
    private synchronized void monitorOpen() {
        final Set<Path> open = new HashSet<>();
        for (FileStatus repository : frame.selectionModel.getRepositories()) {
            open.add(repository.getPath());
        }
        for (Path root : open) {
            // With {A, B} watched and {B, C} open, this loop starts C and the next one stops A.
            if (monitored.add(root)) {
                monitor.startMonitoring(new RepositoryRoot(root, ContextRef.ROOT, null));
            }
        }
        // The loop runs over a copy because roots are removed from the set while it runs.
        for (Path root : Set.copyOf(monitored)) {
            if (!open.contains(root)) {
                monitored.remove(root);
                monitor.stopMonitoring(new RepositoryRoot(root, ContextRef.ROOT, null));
            }
        }
    }

    private void refresh(@NotNull Path root) {
        // The root is removed first, so a change that arrives during this refresh schedules
        // another.
        waiting.remove(root);
        // The window may have closed before the timer fired.
        if (frame.getShell().isDisposed()) {
            return;
        }
        for (FileStatus repository : frame.selectionModel.getRepositories()) {
            if (repository.getPath().equals(root)) {
                frame.refreshManager.refreshRepository(new OpenRepositoryTab(repository), Set.of(), false, false, true, null);
            }
        }
    }

    synchronized void dispose() {
        registry.removeListener(this);
        monitored.forEach(root -> monitor.stopMonitoring(new RepositoryRoot(root, ContextRef.ROOT, null)));
        monitored.clear();
    }
}
