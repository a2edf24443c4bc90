package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The dialog in which a message editor lets the user enter a new commit message for a repository.
 */
final class MessageInputDialog {
    @NotNull
    private final String title;
    @NotNull
    private final Model repository;
    @NotNull
    private final CommitOptions settings;
    @NotNull
    private final Shell shell;

    private MessageInputDialog(@NotNull String title, @NotNull Model repository, @NotNull CommitOptions settings, @NotNull Shell shell) {
        this.title = title;
        this.repository = repository;
        this.settings = settings;
        this.shell = shell;
    }

    @NotNull
    static MessageInputDialog create(@NotNull String title, @NotNull Model repository, @NotNull CommitOptions settings,
                                     @NotNull Shell shell) {
        return new MessageInputDialog(title, repository, settings, shell);
    }
}
