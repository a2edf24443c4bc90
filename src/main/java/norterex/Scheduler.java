package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs tasks later on behalf of an owner.
 */
public interface Scheduler {
    void schedule(@NotNull Runnable task, @Nullable Object owner);
}
