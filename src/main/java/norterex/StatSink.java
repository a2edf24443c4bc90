package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the timing statistics of log refreshes.
 */
@FunctionalInterface
public interface StatSink {
    void logStat(@NotNull String message);
}
