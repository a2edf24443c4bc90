/*
 * Fills the repository table's context menu. The file table commands come first, in the order of
 * the locations from FrameCommands. Then comes one entry for each configured tool that yields a
 * view state. Every candidate goes through add, which drops null commands and, when hideDisabled
 * is set, drops commands that are not currently enabled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The context menu of the working tree window's repository table: the file table commands, then the configured tools.
 */
final class FileTableMenu implements PopupMenuProvider {
    @NotNull
    private final WorkingTreeFrame frame;
    @NotNull
    private final ActionMap actions;
    @NotNull
    private final ToolsSettings tools;
    private final boolean hideDisabled;
    @NotNull
    private final FrameSelectionProvider selection;

    FileTableMenu(@NotNull WorkingTreeFrame frame, @NotNull ActionMap actions, @NotNull ToolsSettings tools, boolean hideDisabled,
                  @NotNull FrameSelectionProvider selection, @NotNull FileTableSettings settings, @NotNull UiContext uiContext) {
        this.frame = frame;
        this.actions = actions;
        this.tools = tools;
        this.hideDisabled = hideDisabled;
        this.selection = selection;
    }

    @Override
    public void fillMenu(@NotNull MenuBuilder menu) {
        for (ActionKey location : FrameCommands.getFileTableLocations()) {
            add(menu, actions.find(location));
        }
        for (ToolConfig tool : tools.getTools()) {
            // The tool state is built from the selection provider handed to this menu. A null
            // state means the tool contributes no entry.
            final ToolViewState view = ToolView.createState(tool, selection, frame.appContext.getHostingSupport(),
                    frame.actionHost.getRepositoryActions(), frame.getUiContext());
            if (view != null) {
                add(menu, view.getCommand());
            }
        }
    }

    private void add(@NotNull MenuBuilder menu, Command command) {
        // A location with no command in the action map is simply skipped.
        if (command == null) {
            return;
        }
        // The enabled state is refreshed first, so both the hideDisabled check and the shown entry
        // use the current value.
        command.updateEnabled();
        if (!hideDisabled || command.isEnabled()) {
            menu.add(command);
        }
    }
}
