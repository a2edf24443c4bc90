package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A request to refresh a repository: how the refresh is queued and shown, and whether everything is to be
 * reloaded rather than updated.
 */
public final class RefreshRequest {
    @NotNull private final TaskOptions spec;
    private final boolean fullRefresh;

    public RefreshRequest(@NotNull TaskOptions spec, boolean fullRefresh) {
        this.spec = spec;
        this.fullRefresh = fullRefresh;
    }

    @NotNull
    public TaskOptions getSpec() {
        return spec;
    }

    public boolean isFullRefresh() {
        return fullRefresh;
    }
}
