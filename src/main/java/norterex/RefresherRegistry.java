package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the log refresher of an open repository.
 */
public interface RefresherRegistry {
    @Nullable
    LogGraphRefresher get(@NotNull RepoRef repo);
}
