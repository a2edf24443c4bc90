package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the state of a repository window: its bounds, whether it is maximized, and which of its toggle commands are checked.
 */
public final class WindowStateStore {
    @NotNull
    private final Preferences preferences;

    public WindowStateStore(@NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    /** Gives the shell its kept bounds (the first time: centred on its monitor) and the commands of the window and of its tools their kept checked state. */
    public void restore(@NotNull ActionMap actions, @NotNull ToolsContext tools, @NotNull Shell shell) {
        final int width = preferences.getInt("width", -1);
        final int height = preferences.getInt("height", -1);
        if (width > 0 && height > 0) {
            // The kept x and y are used only together with a kept size.
            shell.setBounds(new Rectangle(preferences.getInt("x", 0), preferences.getInt("y", 0), width, height));
        } else {
            centre(shell);
        }
        shell.setMaximized(preferences.getBoolean("maximized", false));
        for (String location : actions.getLocations()) {
            restoreChecked(actions.getCommand(location));
        }
        for (Command command : tools.getCommands()) {
            restoreChecked(command);
        }
        // The state is written when the shell is disposed, so anything changed after restore is
        // kept.
        shell.addListener(org.eclipse.swt.SWT.Dispose, event -> {
            store(shell);
            for (String location : actions.getLocations()) {
                storeChecked(actions.getCommand(location));
            }
            for (Command command : tools.getCommands()) {
                storeChecked(command);
            }
        });
    }

    /**
     * The command's current checked state is the default, so a command never stored keeps its own.
     * Commands without an id are skipped because the key is built from it.
     */
    private void restoreChecked(Command command) {
        if (command != null && command.getId() != null) {
            command.setChecked(preferences.getBoolean("checked." + command.getId(), command.isChecked()));
        }
    }

    private void storeChecked(Command command) {
        if (command != null && command.getId() != null) {
            preferences.putBoolean("checked." + command.getId(), command.isChecked());
        }
    }

    private void store(@NotNull Shell shell) {
        preferences.putBoolean("maximized", shell.getMaximized());
        // The bounds are kept only while not maximized, so the stored size stays the normal one.
        if (!shell.getMaximized()) {
            final Rectangle bounds = shell.getBounds();
            preferences.putInt("x", bounds.x);
            preferences.putInt("y", bounds.y);
            preferences.putInt("width", bounds.width);
            preferences.putInt("height", bounds.height);
        }
    }

    /** Puts the shell in the middle of its monitor. */
    public static void centre(@NotNull Shell shell) {
        final Rectangle area = shell.getMonitor().getClientArea();
        final Rectangle bounds = shell.getBounds();
        // Example: a 1920 wide area at x 0 and an 800 wide shell give x 560. A shell wider than
        // the area starts at the area's left edge, never beyond it.
        shell.setLocation(area.x + Math.max(0, (area.width - bounds.width) / 2), area.y + Math.max(0, (area.height - bounds.height) / 2));
    }
}
