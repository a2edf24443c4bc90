package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The commands a view offers in the tool bar of its window.
 */
public final class ToolItems {
    public static final ToolItems EMPTY = new ToolItems(List.of());

    @NotNull
    private final List<Command> commands;

    public ToolItems(@NotNull List<Command> commands) {
        this.commands = List.copyOf(commands);
    }

    @NotNull
    public List<Command> getCommands() {
        return commands;
    }
}
