package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The application-wide holder of the tracking state (ahead/behind) of the branches that the logs show.
 */
final class TrackingStateHolder {
    private static final TrackingStateHolder INSTANCE = new TrackingStateHolder();

    private TrackingStateHolder() {
    }

    @NotNull
    static TrackingStateHolder getInstance() {
        return INSTANCE;
    }
}
