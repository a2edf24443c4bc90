package norterex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of a panel by their ids; they are enabled while the panel is attached to its window.
 */
abstract class CommandPanel {
    @NotNull
    private final List<String> commandIds;
    @NotNull
    private final CommandRegistryBuilder registryBuilder;
    private final Map<String, Command> commands = new LinkedHashMap<>();

    protected CommandPanel(@NotNull List<String> commandIds, @NotNull CommandRegistryBuilder registryBuilder) {
        this.commandIds = List.copyOf(commandIds);
        this.registryBuilder = registryBuilder;
    }

    public void register(@NotNull String id, @NotNull Command command) {
        commands.put(id, command);
    }

    @Nullable
    public Command getCommand(@NotNull String id) {
        return commands.get(id);
    }

    @NotNull
    public CommandRegistry getCommandRegistry() {
        return registryBuilder.commandRegistry;
    }

    /** Enables the commands as their context allows, once the panel is shown. */
    public void attach() {
        for (Command command : commands.values()) {
            command.updateEnabled();
        }
    }

    /** Disables the commands when the panel goes. */
    public void detach() {
        for (Command command : commands.values()) {
            command.setEnabled(false);
        }
    }
}
