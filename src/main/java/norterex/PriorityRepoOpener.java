package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * An opener that keeps repositories opened with a higher priority longer in its pool.
 */
public interface PriorityRepoOpener extends RepoOpener {
    @NotNull
    PooledRepository open(@NotNull Path path, int priority, @NotNull ObjectSetChecker checker);
}
