/*
 * Refreshes every repository tab of a working tree window in one action: execute first records a
 * usage event, then asks the refresh manager to refresh each tab the window reports, one call per
 * tab with identical arguments.
 */
package norterex;

import java.util.Collections;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * Refreshes all repositories opened in a working tree window.
 */
final class FrameRefreshAction extends RefreshAction {
    @NotNull
    private final WorkingTreeFrame frame;
    @NotNull
    private final RefreshManager refreshManager;
    @NotNull
    private final AppContext appContext;

    FrameRefreshAction(@NotNull WorkingTreeFrame frame, @NotNull RefreshManager refreshManager, @NotNull AppContext appContext) {
        super(null, "Refresh");
        this.frame = frame;
        this.refreshManager = refreshManager;
        this.appContext = appContext;
    }

    @Override
    protected void execute() {
        appContext.getUsageTracker().track("action.refresh.wt");
        // Each tab gets the same request: a one-element list pairing ContextRef.DEFAULT with
        // AccessMode.FULL, the flags true, true, false and a null last argument; the cast throws
        // ClassCastException if the window yields an object that is not a RepositoryTab.
        for (Object tab : frame.getRepositoryTabs()) {
            refreshManager.refreshRepository((RepositoryTab)tab, Collections.singletonList(new Pair(ContextRef.DEFAULT, AccessMode.FULL)), true, true, false, null);
        }
    }
}
