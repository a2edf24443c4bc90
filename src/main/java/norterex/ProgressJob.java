package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work that runs in the background, reports its progress and leaves a result to handle on the UI thread.
 */
public interface ProgressJob {
    @Nullable
    Result run(@NotNull Progress progress, @NotNull CancelToken cancelToken);
}
