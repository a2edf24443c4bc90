package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the time of operations for the statistics logs.
 */
public final class Timing {
    private Timing() {
    }

    /** The current time in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Logs how long the described operation took; the description is only built when it is logged. */
    public static void logDuration(long begin, long end, @NotNull Supplier<String> description, @NotNull Logger log) {
        if (log.isDebugEnabled()) {
            log.debug((end - begin) + "ms " + description.get());
        }
    }
}
