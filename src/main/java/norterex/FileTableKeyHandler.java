/*
 * Runs a command from a key press in the repository table. The first command in the action map
 * whose key stroke matches the event runs, and the search stops there. Only if none matches does
 * Ctrl (SWT.MOD1) plus a digit from 1 to 9 pick a configured tool by position. Every command goes
 * through run, which consumes the key and runs the command only if it is enabled.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Runs the window command whose key stroke was pressed in the repository table; the configured tools run on Ctrl+digit.
 */
final class FileTableKeyHandler implements Listener {
    @NotNull
    private final WorkingTreeFrame frame;
    @NotNull
    private final ActionMap actions;
    @NotNull
    private final ToolsSettings tools;

    FileTableKeyHandler(@NotNull WorkingTreeFrame frame, @NotNull ActionMap actions, @NotNull ToolsSettings tools) {
        this.frame = frame;
        this.actions = actions;
        this.tools = tools;
    }

    @Override
    public void handleEvent(Event event) {
        for (String location : actions.getLocations()) {
            final Command command = actions.getCommand(location);
            final KeyStroke keyStroke = command != null ? command.getKeyStroke() : null;
            if (keyStroke != null && keyStroke.matches(event)) {
                run(event, command);
                return;
            }
        }
        // Maps the typed digit to a list index: '1' gives 0 and '9' gives 8, while '0' gives -1
        // and is rejected by the check below.
        final int index = event.character - '1';
        // Only the first nine tools are reachable. With three tools, Ctrl+4 gives index 3, which
        // is not below 3, so nothing happens.
        if ((event.stateMask & SWT.MOD1) != 0 && index >= 0 && index < Math.min(9, tools.getTools().size())) {
            final ToolViewState view = ToolView.createState(tools.getTools().get(index), frame.selectionProvider, frame.appContext.getHostingSupport(),
                    frame.actionHost.getRepositoryActions(), frame.getUiContext());
            // A null view state means the tool offers no command here, so the key is left
            // unconsumed.
            if (view != null) {
                run(event, view.getCommand());
            }
        }
    }

    private static void run(@NotNull Event event, @NotNull Command command) {
        // The key is consumed even when the command turns out to be disabled, so the table does
        // not also handle it.
        event.doit = false;
        command.updateEnabled();
        if (command.isEnabled()) {
            command.run();
        }
    }
}
