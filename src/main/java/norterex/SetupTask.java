package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work of a setup wizard that runs in the background; returns what is then to be done on the UI thread.
 */
@FunctionalInterface
public interface SetupTask {
    @Nullable
    Result run(@NotNull Progress progress, @NotNull CancelToken cancelToken);
}
