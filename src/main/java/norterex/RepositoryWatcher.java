package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Watches the repositories known to the registry for the working tree window: a changed repository that the window has
 * open is read anew, one removed from the registry is dropped from the window.
 */
final class RepositoryWatcher implements RefreshEventListener {
    @NotNull
    private final RepositoryRegistry registry;
    @NotNull
    private final MonitorConfig fileMonitor;
    @NotNull
    private final WorkingTreeFrame frame;

    private RepositoryWatcher(@NotNull RepositoryRegistry registry, @NotNull MonitorConfig fileMonitor, @NotNull WorkingTreeFrame frame) {
        this.registry = registry;
        this.fileMonitor = fileMonitor;
        this.frame = frame;
    }

    @NotNull
    static RepositoryWatcher create(@NotNull RepositoryRegistry registry, @NotNull MonitorConfig fileMonitor, @NotNull WorkingTreeFrame frame,
                                    @NotNull ListLoaderFactory loaders, @NotNull Preferences watchOptions, @NotNull MonitorConfig watchSettings) {
        final RepositoryWatcher watcher = new RepositoryWatcher(registry, fileMonitor, frame);
        registry.addListener(watcher);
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
        UiThread.asyncExec(() -> frame.selectionModel.refreshTabs());
    }

    void dispose() {
        registry.removeListener(this);
    }
}
