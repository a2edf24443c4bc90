package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The tool commands of a window, registered by id, for the menus and the key bindings that offer them.
 */
public final class ToolsContext {
    private final Map<String, ToolsHandler> handlers = new LinkedHashMap<>();

    public void register(@NotNull String id, @NotNull ToolsHandler handler) {
        handlers.put(id, handler);
    }

    /** The commands of all registered tools, in the order of registration. */
    @NotNull
    public List<Command> getCommands() {
        final List<Command> commands = new ArrayList<>();
        for (ToolsHandler handler : handlers.values()) {
            commands.addAll(handler.getCommands());
        }
        return commands;
    }
}
