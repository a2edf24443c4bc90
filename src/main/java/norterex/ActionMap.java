/*
 * Maps action keys to commands in insertion order. Lookups can be made by ActionKey, by an
 * OptionKey's key string or by a plain location string. find returns null on a miss, while get
 * throws IllegalArgumentException. The KeyMapping methods expose the key ids as locations.
 */
package norterex;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of a window or panel by their action key.
 */
public final class ActionMap implements KeyMapping {
    private final Map<ActionKey, Command> commands = new LinkedHashMap<>();

    public void put(@NotNull ActionKey key, @NotNull Command command) {
        // An equal key replaces the earlier command but keeps its first position in the
        // LinkedHashMap order.
        commands.put(key, command);
    }

    @Nullable
    public Command find(@NotNull ActionKey key) {
        return commands.get(key);
    }

    /** The command whose action key has the option's id. */
    @Nullable
    public Command find(@NotNull OptionKey key) {
        // A hit depends on the built ActionKey being equal to a key stored by put.
        return find(new ActionKey(key.getKey()));
    }

    @NotNull
    public Command get(@NotNull ActionKey key) {
        final Command command = commands.get(key);
        if (command == null) {
            throw new IllegalArgumentException("No action for " + key);
        }
        return command;
    }

    @NotNull
    public Command get(@NotNull OptionKey key) {
        return get(new ActionKey(key.getKey()));
    }

    @NotNull
    @Override
    public Collection<String> getLocations() {
        // Ids are listed in the order their keys were first put.
        return commands.keySet().stream().map(ActionKey::id).toList();
    }

    @Nullable
    @Override
    public Command getCommand(@NotNull String location) {
        return find(new ActionKey(location));
    }
}
