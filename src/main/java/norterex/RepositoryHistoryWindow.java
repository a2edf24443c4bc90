/*
 * Runs one git command for a repository on the executor and shows its output in a tool window. The
 * static methods create and activate the window before loading, so it is visible while git runs.
 * Output and errors are handed back to the UI thread. Reflog windows parse the lines into the
 * state of a model shown by a ReflogView; file history windows show the lines as plain text.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window of the working tree window that shows the reflog of a repository in the reflog view, or the commits that
 * changed a file; both are loaded in the background.
 */
public final class RepositoryHistoryWindow extends Tool implements ContentFrame {
    @NotNull
    private final AppContext app;
    /**
     * Chooses the control createControl builds, and so which of reflogView and text gets set.
     */
    private final boolean reflog;
    @Nullable
    private ReflogView reflogView;
    @Nullable
    private Text text;

    private RepositoryHistoryWindow(@NotNull AppContext app, @NotNull UiContext uiContext, @NotNull String title, boolean reflog) {
        super(BlameWindow.createToolContext(app, uiContext), reflog ? "reflog" : "fileHistory");
        this.app = app;
        this.reflog = reflog;
        setTitle(title);
        initialize();
    }

    /** Shows the entries of the HEAD reflog of the repository. */
    public static void showReflog(@NotNull Path root, @NotNull AppContext app, @NotNull UiContext uiContext) {
        final RepositoryHistoryWindow window = new RepositoryHistoryWindow(app, uiContext, "Reflog - " + PathFormat.format(root), true);
        window.activate(true);
        // Each line holds the full hash, the reflog selector and the reflog subject, separated by
        // tabs; with --date=unix the selector carries a Unix timestamp instead of an index.
        window.load(root, "reflog", "--date=unix", "--format=%H%x09%gd%x09%gs", "HEAD");
    }

    /** Shows the commits that changed the file, following its renames. */
    public static void showFileHistory(@NotNull NodeHandle file, @NotNull AppContext app, @NotNull UiContext uiContext) {
        final Path root = NodeHandle.getRoot(file);
        final RepositoryHistoryWindow window = new RepositoryHistoryWindow(app, uiContext, "History - " + PathFormat.format(NodeHandle.getPath(file)), false);
        window.activate(true);
        // --follow works only with a single path, given after "--" relative to the root with
        // forward slashes; e.g. root C:\r and file C:\r\src\A.java give src/A.java.
        window.load(root, "log", "--format=%h  %ad  %an  %s", "--date=short", "--follow", "--",
                    root.relativize(NodeHandle.getPath(file)).toString().replace('\\', '/'));
    }

    private void load(@NotNull Path root, @NotNull String command, @NotNull String... arguments) {
        // The client is made on the calling thread before the task is handed to the executor.
        final GitClient git = app.createGitClient(false, getUiContext());
        app.getExecutor().execute(() -> {
            try {
                final List<String> lines = GitOutput.lines(git, root, command, arguments);
                // Widgets may only be touched on the UI thread, so the lines are shown through
                // asyncExec.
                UiThread.asyncExec(() -> show(root, lines), getShell());
            } catch (GitException e) {
                UiThread.asyncExec(() -> ErrorReporter.report(e, getUiContext()), getShell());
            }
        });
    }

    private void show(@NotNull Path root, @NotNull List<String> lines) {
        if (text != null && !text.isDisposed()) {
            // Empty output shows "No commits." rather than an empty text.
            text.setText(lines.isEmpty() ? "No commits." : String.join("\n", lines));
        }
        if (reflogView != null) {
            // A fresh model for the root, copied with the state WorktreeState.parse reads from the
            // reflog lines, becomes the content of the reflog view.
            final RepositoryModel model = RepositoryModel.copyWith(RepositoryModel.create(root, new ModelOptions() { }), null, null, null, null, null,
                                                                   null, null, null, WorktreeState.parse(lines), null, null, new ModelOptions() { });
            reflogView.setRepo(model, true);
        }
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        if (reflog) {
            reflogView = new ReflogView(app.getDateFormats(), app.getPreferences(), parent);
            return reflogView.getControl();
        }
        text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        return text;
    }

    @NotNull
    @Override
    protected ProceedState getState() {
        // The window never asks to hold back an operation.
        return ProceedState.PROCEED;
    }

    @Override
    public void displayVersion() {
        activate(true);
    }
}
