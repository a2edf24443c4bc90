package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application-wide holder of the tracking state (ahead/behind) of the branches that the logs show.
 */
final class TrackingStateHolder {
    private static final TrackingStateHolder INSTANCE = new TrackingStateHolder();

    private final Map<List<ObjectId>, RepoStatus> states = new HashMap<>();

    private TrackingStateHolder() {
    }

    @NotNull
    static TrackingStateHolder getInstance() {
        return INSTANCE;
    }

    /** The known tracking state of a branch at {@code localId} against its upstream at {@code upstreamId}. */
    @Nullable
    synchronized RepoStatus get(@NotNull ObjectId localId, @NotNull ObjectId upstreamId) {
        return states.get(List.of(localId, upstreamId));
    }

    synchronized void put(@NotNull ObjectId localId, @NotNull ObjectId upstreamId, @NotNull RepoStatus status) {
        states.put(List.of(localId, upstreamId), status);
    }

    /** Forgets the states that involve one of the commits. */
    synchronized void invalidate(@NotNull Set<ObjectId> ids) {
        states.keySet().removeIf(key -> ids.contains(key.get(0)) || ids.contains(key.get(1)));
    }
}
