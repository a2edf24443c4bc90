package norterex;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands bound to the keys of actions, such as the optional tool bar action.
 */
public final class KeyBindings implements KeyMapping {
    private final Map<Object, Command> actions = new LinkedHashMap<>();

    public void bind(@NotNull Object actionKey, @NotNull Command command) {
        actions.put(actionKey, command);
    }

    @Nullable
    public Command findAction(@NotNull Object actionKey) {
        return actions.get(actionKey);
    }

    /** The command bound under the key, null when none is. */
    @Nullable
    public Command getAction(@NotNull Object actionKey) {
        return findAction(actionKey);
    }

    /** Where a window registers its commands, so that they are found under their keys. */
    @NotNull
    public ListenerRegistry getRegistry() {
        return command -> {
            final String key = command.getKey();
            if (key != null) {
                bind(key, command);
            }
        };
    }

    @NotNull
    public WindowKeyBindings getWindowListeners() {
        return new WindowKeyBindings(this);
    }

    /** The ids of the bound actions; keys that are action keys give their id. */
    @NotNull
    @Override
    public Collection<String> getLocations() {
        return actions.keySet().stream().map(key -> key instanceof ActionKey actionKey ? actionKey.id() : key.toString()).toList();
    }

    @Nullable
    @Override
    public Command getCommand(@NotNull String location) {
        final Command command = actions.get(location);
        return command != null ? command : actions.get(new ActionKey(location));
    }
}
