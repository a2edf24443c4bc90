package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Records the steps of background work at trace level, for finding out afterwards what a refresh did.
 */
public final class TraceLog {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.trace");

    private TraceLog() {
    }

    public static void record(@NotNull String message) {
        LOG.trace(message);
    }
}
