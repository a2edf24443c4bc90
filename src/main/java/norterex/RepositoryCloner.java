package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clones a repository into a directory the user chooses and opens the clone in a window.
 */
public final class RepositoryCloner {
    @NotNull
    private final GitClient git;
    @NotNull
    private final RepositoryDirectoryOpener opener;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final Preferences settings;
    @NotNull
    private final HostingProviders registry;
    @NotNull
    private final AppSettings environment;

    public RepositoryCloner(@NotNull GitClient git, @NotNull RepositoryDirectoryOpener opener, @NotNull UiContext uiContext, @NotNull Preferences settings,
                            @NotNull HostingProviders registry, @NotNull AppSettings environment) {
        this.git = git;
        this.opener = opener;
        this.uiContext = uiContext;
        this.settings = settings;
        this.registry = registry;
        this.environment = environment;
    }

    public void open(@Nullable String url, @Nullable BaseRepositoryFrame frame) {
        final UiContext context = frame != null ? frame.getUiContext() : uiContext;
        final TextInputDialog urlDialog = new TextInputDialog(url, "sgClone", "Clone", "Repository URL", "The URL or path of the repository to clone.", context);
        if (urlDialog.open() != AbstractDialog.OK || urlDialog.getText() == null || urlDialog.getText().isBlank()) {
            return;
        }
        final String source = urlDialog.getText().trim();
        final Path parent = RepositoryDirectoryOpener.askDirectory("Clone into Directory");
        if (parent == null) {
            return;
        }
        final String name = source.replaceAll("[/\\\\]+$", "").replaceAll("\\.git$", "").replaceAll(".*[/\\\\:]", "");
        final Path target = parent.resolve(name.isEmpty() ? "repository" : name);
        new CloneAction(context, git, opener, Location.parse(source), target, settings, registry, environment).open(code -> {
        });
    }
}
