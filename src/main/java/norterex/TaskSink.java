package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the commands that work on a selection of commits.
 */
public interface TaskSink {
    void add(@NotNull Command command);

    default void submit(@NotNull Command command) {
        add(command);
    }
}
