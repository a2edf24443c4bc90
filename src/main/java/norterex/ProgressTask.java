package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A named piece of background work that a {@link TaskQueue} runs and can cancel.
 */
public interface ProgressTask {
    String getName();

    /**
     * The token tells the task when to stop. A stop is reported through RequestCancelledException.
     */
    void execute(@NotNull CancelToken cancelToken) throws RequestCancelledException;
}
