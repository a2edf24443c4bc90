package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the commands of a window are registered, so that they get their labels and shortcuts.
 */
public interface ListenerRegistry {
    void initializeCommand(@NotNull Command command);

    default void register(@NotNull Command command) {
        initializeCommand(command);
    }

    /** Registering keeps nothing of the command, so nothing is to be released. */
    default void unregister(@NotNull Command command) {
    }
}
