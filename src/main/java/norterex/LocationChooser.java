package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Lets the user choose a directory, starting at a given one.
 */
final class LocationChooser {
    private LocationChooser() {
    }

    /** Asks for a directory with the message and hands the chosen one to {@code onChosen}; nothing happens on cancel. */
    static void choose(@NotNull Path start, @NotNull String message, @NotNull UiContext uiContext, @NotNull Consumer<Path> onChosen) {
        final Shell shell = uiContext.getShell();
        if (shell == null || shell.isDisposed()) {
            return;
        }
        final DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setMessage(message);
        dialog.setFilterPath(start.toString());
        final String chosen = dialog.open();
        if (chosen != null) {
            onChosen.accept(Paths.get(chosen));
        }
    }
}
