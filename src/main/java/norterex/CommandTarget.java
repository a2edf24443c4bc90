package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the commands and actions of the application are registered.
 */
public interface CommandTarget {
    /**
     * Both registries are never null; actions and listeners are registered separately.
     */
    @NotNull
    ActionRegistry getActionRegistry();

    @NotNull
    ListenerRegistry getListenerRegistry();
}
