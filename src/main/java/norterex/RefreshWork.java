package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The refresh that follows a job: gets the refresh paths per working tree root and returns the job's result.
 */
@FunctionalInterface
public interface RefreshWork {
    Result run(@NotNull Database database, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException;
}
