package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks the default remote of a repository: {@code origin}, else the only remote.
 */
final class RemoteFinder {
    private RemoteFinder() {
    }

    @Nullable
    static RefStorage find(@NotNull List<RefStorage> remotes) {
        for (RefStorage remote : remotes) {
            if ("origin".equals(remote.getName())) {
                return remote;
            }
        }
        return remotes.size() == 1 ? remotes.getFirst() : null;
    }
}
