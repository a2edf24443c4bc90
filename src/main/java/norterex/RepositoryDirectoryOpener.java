package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a repository directory in a window, asking for the directory when none is given; a directory that is not a
 * repository is offered for initializing one there.
 */
public final class RepositoryDirectoryOpener {
    @NotNull
    private final RepositoryRegistry registry;
    @NotNull
    private final RepositoryOpener opener;
    @NotNull
    private final AppContext context;

    public RepositoryDirectoryOpener(@NotNull RepositoryRegistry registry, @NotNull RepositoryOpener opener, @NotNull AppContext context) {
        this.registry = registry;
        this.opener = opener;
        this.context = context;
    }

    public void open(@Nullable BaseRepositoryFrame frame, @Nullable Path path) {
        final Path directory = path != null ? path : askDirectory("Open Repository");
        if (directory == null) {
            return;
        }
        if (!Files.isDirectory(directory) || Repository2.findWorkingTree(directory.toAbsolutePath(), GitClient.getRepoConfig(null)) == null) {
            initialize(directory, frame);
            return;
        }
        final FileStatus repository = registry.addRepository(directory);
        registry.save();
        // shown as the selected repository, also in a window that shows others already
        opener.moveRepository(repository, frame, null);
    }

    /**
     * Offers to initialize a repository in a directory that is in none, then shows it in the frame; a path that is not a
     * directory is refused. Nothing is added unless the repository is initialized.
     */
    public void initialize(@NotNull Path path, @Nullable BaseRepositoryFrame frame) {
        final UiContext uiContext = frame != null ? frame.getUiContext() : context.getScope();
        final String name = NioFiles.toDisplayString(path);
        if (!Files.isDirectory(path)) {
            Dialogs.showError("sgOpenNotDirectory", "Open Repository", name + " is not a directory.", "Only a directory can be opened as a repository.", false, uiContext);
            return;
        }
        if (!Dialogs.confirm("sgOpenInitializeRepository", "Initialize", name + " is not a Git repository.",
                "Do you want to initialize a Git repository in this directory?", "Initialize", true, uiContext)) {
            return;
        }
        final FileStatus repository = registry.addRepository(path);
        registry.save();
        // the Standard window shows the repository's tab while it is initialized, the other windows open it afterwards
        final CommandContext commandContext = frame instanceof StandardFrame standardFrame ? standardFrame.initializeRepository(repository)
                : new OpeningContext(frame, uiContext);
        if (commandContext != null) {
            context.getExecutor().execute(new InitCommand(repository, commandContext));
        }
    }

    /** Asks for a directory, starting in the one chosen last time, and remembers the choice. */
    @Nullable
    Path askDirectory(@NotNull String title) {
        final Shell shell = Display.getDefault().getActiveShell();
        final DirectoryDialog dialog = shell != null ? new DirectoryDialog(shell) : new DirectoryDialog(new Shell(Display.getDefault()));
        dialog.setText(title);
        final PathHolder recent = new RecentRepositories(context.getPreferences(), context.getPreferences().getStore());
        if (recent.getPath() != null) {
            dialog.setFilterPath(recent.getPath().toString());
        }
        final String chosen = dialog.open();
        if (chosen == null) {
            return null;
        }
        recent.setPath(Path.of(chosen));
        return Path.of(chosen);
    }

    /** Where a window without a tab for the new repository initializes it: git's errors are shown, the repository opened. */
    private final class OpeningContext implements CommandContext {
        @Nullable
        private final BaseRepositoryFrame frame;
        @NotNull
        private final UiContext uiContext;

        OpeningContext(@Nullable BaseRepositoryFrame frame, @NotNull UiContext uiContext) {
            this.frame = frame;
            this.uiContext = uiContext;
        }

        @NotNull
        @Override
        public Operation startOperation(RefreshRequest refreshRequest) {
            return new Operation() {
                @NotNull
                @Override
                public CommandOutputSink getOutput() {
                    return new NullCommandOutput(null);
                }

                @Nullable
                @Override
                public Result finish(@Nullable String message, @Nullable GitException exception) {
                    return exception == null ? null : ui -> Dialogs.showError("sgInitializeFailed", "Initialize", String.valueOf(message), exception.getDetails(), false, ui);
                }
            };
        }

        @NotNull
        @Override
        public ClientEnvironmentFactory getEnvironmentFactory() {
            return new CommandEnvironment(context, false, uiContext);
        }

        @Override
        public void submit(@NotNull RepositoryTask repositoryTask) {
            // initializing submits no task of its own
        }

        @Override
        public void setRepository(@NotNull FileStatus repository) {
            if (Repository2.findWorkingTree(repository.getPath(), GitClient.getRepoConfig(null)) == null) {
                return;
            }
            if (frame == null) {
                opener.addRepository(repository, null, true, false);
                return;
            }
            // the window shows the new repository as the selected one
            frame.openRepositories(Set.of(repository), repository, false, true);
            frame.activate();
        }

        @Override
        public ExecutionSettings getTitle() {
            return new UiExecutor(frame != null ? frame : this, uiContext);
        }
    }
}
