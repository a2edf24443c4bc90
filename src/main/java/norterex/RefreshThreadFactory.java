package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a refresh thread reports that it is working: it gets a reporter when it starts and returns it when it is done.
 */
interface RefreshThreadFactory {
    @NotNull
    ProgressReporter started(@NotNull String name);

    void finished(@NotNull ProgressReporter reporter);
}
