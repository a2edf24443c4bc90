package norterex;

import java.nio.file.Path;
import java.util.List;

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

    public RepositoryCloner(@NotNull GitClient git, @NotNull RepositoryDirectoryOpener opener, @NotNull UiContext uiContext) {
        this.git = git;
        this.opener = opener;
        this.uiContext = uiContext;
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
        git.getExecutor().execute(() -> {
            try {
                CloneAction.run(git, List.of("clone", "--progress", source, target.toString()), target);
                UiThread.runOnUi(() -> opener.open(frame, target));
            } catch (Exception e) {
                UiThread.runOnUi(() -> ErrorReporter.report(e, context));
            }
        });
    }
}
