package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a repository directory in a window, asking for the directory when none is given.
 */
public final class RepositoryDirectoryOpener {
    @NotNull
    private final RepositoryRegistry registry;
    @NotNull
    private final RepositoryOpener opener;

    public RepositoryDirectoryOpener(@NotNull RepositoryRegistry registry, @NotNull RepositoryOpener opener) {
        this.registry = registry;
        this.opener = opener;
    }

    public void open(@Nullable BaseRepositoryFrame frame, @Nullable Path path) {
        final Path directory = path != null ? path : askDirectory("Open Repository");
        if (directory == null || !Files.isDirectory(directory)) {
            return;
        }
        final FileStatus repository = registry.addRepository(directory);
        registry.save();
        opener.addRepository(repository, frame, frame == null, false);
    }

    @Nullable
    static Path askDirectory(@NotNull String title) {
        final Shell shell = Display.getDefault().getActiveShell();
        final DirectoryDialog dialog = shell != null ? new DirectoryDialog(shell) : new DirectoryDialog(new Shell(Display.getDefault()));
        dialog.setText(title);
        final String chosen = dialog.open();
        return chosen != null ? Path.of(chosen) : null;
    }
}
