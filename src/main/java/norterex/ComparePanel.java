/*
 * Gathers every command a compare window offers into one command registry and builds its toolbar
 * from them. The constructor registers the text commands, the file-name command, the window
 * commands, and an optional save and reload, and then lets the compare view add its own.
 * createControl lays out the toolbar, and applyContent installs the key bindings on a host.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ComparePanel extends CommandPanel {
    private final CompareCommands keys;

    public ComparePanel(UiContext uiContext, ConfigHolder parentWindow, AbstractCompareDialog dialog, CompareSide leftSide, CompareSide rightSide, String titleSuffix, @NotNull CompareCommands compareKeys, @NotNull CommandRegistryBuilder registryBuilder, @Nullable Command mainTask, EditorContext compareContext, ContentSource contentSource) {
        // The base panel gets the command list held by compareKeys together with the registry
        // builder.
        super(compareKeys.getCommands(), registryBuilder);

        this.keys = compareKeys;

        TextCommands.register(dialog.getCompareView(), parentWindow, compareContext, uiContext, this, contentSource.getProvider());

        // titleSuffix is prefixed to each side's name; FileCompareDialog passes "", so the names
        // are used unchanged.
        register(CompareCommands.FILE_NAMES, new FileNamesCommand(dialog.getCompareView(), titleSuffix + leftSide.getName(), titleSuffix + rightSide.getName(), uiContext));

        register(WindowCommands.CLOSE, dialog.getCloseCommand());
        // Full screen is registered only where the platform supports it.
        if (WindowCommands.FULL_SCREEN_SUPPORTED) {
            register(WindowCommands.FULL_SCREEN, dialog.getFullScreenCommand());
        }
        register(WindowCommands.MINIMIZE, dialog.getMinimizeCommand());
        register(WindowCommands.ZOOM, dialog.getZoomCommand());

        // The save command exists only when the dialog created a task; FileCompareDialog creates
        // one only for a deferred compare.
        if (mainTask != null) {
            register(CompareCommands.SAVE, mainTask);
        }

        // Reload is offered only if at least one side has an editable file; the file sides built
        // by FileCompareDialog have none, so that window gets no reload command.
        Command refreshTask = leftSide.getEditableFile() != null || rightSide.getEditableFile() != null ? new RefreshTask(dialog) : null;
        if (refreshTask != null) {
            register(CompareCommands.RELOAD, refreshTask);
        }

        // The view registers its own commands last, after all of the panel's commands are in
        // place.
        dialog.getCompareView().registerCommands(this);
    }

    public Control createControl(Shell shell) {
        // Layout: a save and reload group, a separator, the text commands, a separator, and then
        // the editor and view option entries.
        ToggleModel model = new ToggleModel();
        model.add(CompareCommands.SAVE);
        model.add(CompareCommands.RELOAD);
        model.addSeparator(false);

        TextCommands.addTo(model);

        model.addSeparator(false);
        model.add(TextCommands.EDITOR_OPTIONS);
        model.add(TextCommands.VIEW_OPTIONS);

        return ControlHolder.create(model, getCommandRegistry(), shell);
    }

    public void applyContent(CommandHost host) {
        // Uses the key set passed to the constructor to bind the registry's commands to the host.
        keys.install(getCommandRegistry(), host);
    }
}
