/*
 * Marks the shell as busy while a command runs. start saves the current window title, then shows
 * the operation title and a wait cursor, and finish puts the saved title back and resets the
 * cursor. Both run on the display thread through syncExec and may be called from any thread.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Shows a busy cursor and the operation's title on the shell while a git command runs.
 */
final class ProgressDialogHandler {
    @NotNull
    private final String title;
    @NotNull
    private final UiContext ui;
    /**
     * Set by start and read by finish, so finish must follow start or the title is set to null.
     */
    private String oldText;

    ProgressDialogHandler(@NotNull String title, @NotNull UiContext ui) {
        this.title = title;
        this.ui = ui;
    }

    public void start() {
        final Shell shell = ui.getShell();
        // syncExec blocks the calling thread until the title and cursor are set on the UI thread.
        shell.getDisplay().syncExec(() -> {
            oldText = shell.getText();
            shell.setText(title);
            shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
        });
    }

    public void finish() {
        final Shell shell = ui.getShell();
        shell.getDisplay().syncExec(() -> {
            shell.setText(oldText);
            // A null cursor makes the shell use its default cursor again.
            shell.setCursor(null);
        });
    }
}
