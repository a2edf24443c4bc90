package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Binds the commands of the tools of a window to their keys while the window is open.
 */
public final class WindowKeyBindings {
    @NotNull
    private final KeyBindings bindings;

    WindowKeyBindings(@NotNull KeyBindings bindings) {
        this.bindings = bindings;
    }

    /** The commands follow the state of the window's actions and are released when the window closes. */
    public void register(@NotNull ActionHost actionHost, @NotNull ToolsHandler tools, @NotNull AbstractFrame frame) {
        final ListenerRegistry registry = bindings.getRegistry();
        final List<Command> commands = tools.getCommands();
        commands.forEach(registry::register);
        actionHost.addListener(() -> commands.forEach(Command::updateEnabled));
        frame.getShell().addDisposeListener(e -> commands.forEach(registry::unregister));
    }

    /** The tool commands are registered with the window's own bindings as well, and released when it closes. */
    public void register(@NotNull KeyBindings windowBindings, @NotNull ToolsHandler tools, @NotNull AbstractFrame frame) {
        final List<Command> commands = tools.getCommands();
        for (ListenerRegistry registry : List.of(bindings.getRegistry(), windowBindings.getRegistry())) {
            commands.forEach(registry::register);
            frame.getShell().addDisposeListener(e -> commands.forEach(registry::unregister));
        }
    }
}
