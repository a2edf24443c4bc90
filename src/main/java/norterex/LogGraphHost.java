package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view of a window that shows the log graph of its repository.
 */
public interface LogGraphHost {
    /** The graph of the log shown, null while none is loaded. */
    @Nullable
    LogGraphRefresher getLogRefresher();

    /** Loads the log again in the given mode, keeping the given commits selected. */
    @NotNull
    Loader createLoader(@NotNull LoadMode mode, boolean force, @Nullable Object selection, @NotNull Set<?> keptCommits);

    boolean isDisposed();

    void refresh();
}
