package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands bound to the keys of actions, such as the optional tool bar action.
 */
public final class KeyBindings {
    private final Map<Object, Command> actions = new HashMap<>();

    public void bind(@NotNull Object actionKey, @NotNull Command command) {
        actions.put(actionKey, command);
    }

    @Nullable
    public Command findAction(@NotNull Object actionKey) {
        return actions.get(actionKey);
    }
}
