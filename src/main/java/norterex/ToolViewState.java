package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A configured tool of the working tree window with the command that runs it on the selection.
 */
final class ToolViewState {
    @NotNull
    private final Command command;

    ToolViewState(@NotNull Command command) {
        this.command = command;
    }

    @NotNull
    public Command getCommand() {
        return command;
    }
}
