package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The remote a repository fetches from when none is chosen: "origin" if there is one, else its first remote.
 */
public final class RemoteContext {
    @Nullable
    private final FetchRemote remote;

    public RemoteContext(@NotNull List<RefStorage> remotes) {
        // With no preferred remote the first one is used, and an empty list gives no remote. If
        // several are preferred, the last one wins.
        RefStorage chosen = remotes.isEmpty() ? null : remotes.get(0);
        for (RefStorage candidate : remotes) {
            if (candidate.isPreferred()) {
                chosen = candidate;
            }
        }
        this.remote = chosen != null ? new FetchRemote(chosen) : null;
    }

    public boolean hasRemote() {
        return remote != null;
    }

    @Nullable
    public FetchRemote getRemote() {
        return remote;
    }
}
