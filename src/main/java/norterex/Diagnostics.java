package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Diagnostic logging of internals that is only of interest when tracking down a problem.
 */
public final class Diagnostics {
    /** The level at which diagnostic output is logged. */
    public static final String DEFAULT_LEVEL = "DEBUG";

    private static final Logger LOG = LoggerFactory.getLogger("norterex.diagnostics");

    private Diagnostics() {
    }

    public static void debug(@NotNull String message) {
        LOG.debug(message);
    }
}
