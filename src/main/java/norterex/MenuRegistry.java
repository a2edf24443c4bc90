package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of the menus by their keys; a registered command gets its key stroke from the key map.
 */
public final class MenuRegistry {
    private final Map<CommandKey, Command> commands = new LinkedHashMap<>();

    public void register(@NotNull CommandKey key, @NotNull Command command, @NotNull Keymap keymap) {
        command.setKeyStroke(keymap.get(key));
        commands.put(key, command);
    }

    @Nullable
    public Command get(@NotNull CommandKey key) {
        return commands.get(key);
    }
}
