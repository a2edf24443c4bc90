/*
 * Holds an unmodifiable copy of a view's commands and offers them as a popup menu.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands a view offers in the tool bar of its window.
 */
public final class ToolItems implements PopupProviderSource {
    public static final ToolItems EMPTY = new ToolItems(List.of());

    @NotNull
    private final List<Command> commands;

    public ToolItems(@NotNull List<Command> commands) {
        // Copying keeps later changes to the caller's list out of this object.
        this.commands = List.copyOf(commands);
    }

    @NotNull
    public List<Command> getCommands() {
        return commands;
    }

    @Nullable
    @Override
    public PopupMenuProvider createPopupProvider() {
        // Returns null when there are no commands, so a caller can leave the menu out; otherwise
        // each command is added in list order.
        return commands.isEmpty() ? null : menu -> commands.forEach(menu::add);
    }
}
