package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the statistics of the logs that were loaded.
 */
@FunctionalInterface
public interface LogStatsCollector {
    void record(@NotNull RepoRef key, @NotNull LogStats stats);
}
