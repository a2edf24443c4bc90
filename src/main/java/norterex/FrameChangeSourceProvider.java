/*
 * Rereads the status of the repositories it is handed through the RefreshManager, one repository
 * at a time. A paused file monitor stops this unless the "refreshWhenPaused" preference allows it.
 * Only the refresh managers, monitor and preferences given to the constructor are kept.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the changes of the working tree window's repositories anew, unless the file monitor is paused and the window
 * refreshes only on demand.
 */
final class FrameChangeSourceProvider implements ChangeSourceProvider {
    @NotNull
    private final RefreshManager refreshManager;
    @NotNull
    private final MonitorConfig monitor;
    @NotNull
    private final Preferences refreshOptions;

    FrameChangeSourceProvider(@NotNull WorkingTreeFrame frame, @NotNull RefreshManager refreshManager, @NotNull RepoListener.Repositories repositories,
                              @NotNull MonitorConfig monitor, @NotNull Preferences refreshOptions) {
        this.refreshManager = refreshManager;
        this.monitor = monitor;
        this.refreshOptions = refreshOptions;
    }

    @Override
    public void refresh(@NotNull Collection<FileStatus> toRefresh) {
        // An unset preference counts as true, so a paused monitor blocks the refresh only when the
        // user has turned this option off.
        if (monitor.isPaused() && !refreshOptions.getBoolean("refreshWhenPaused", true)) {
            return;
        }
        for (FileStatus repository : toRefresh) {
            // Unavailable entries are skipped; each available one gets its own refreshRepository
            // call on a new OpenRepositoryTab.
            if (repository.isAvailable()) {
                refreshManager.refreshRepository(new OpenRepositoryTab(repository), Set.of(), false, false, true, null);
            }
        }
    }
}
