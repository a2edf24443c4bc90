package norterex;

import java.nio.file.Path;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window that shows the diff from the current HEAD to a branch; the diff is loaded in the background.
 */
public final class DiffViewer extends Tool implements ContentFrame {
    @Nullable
    private Text text;

    private DiffViewer(@NotNull ToolContext context, @NotNull String title) {
        super(context, "diff");
        setTitle(title);
        initialize();
    }

    public static void show(@NotNull Branch branch, @NotNull Model model, @NotNull ActionContext actionContext) {
        final AppContext app = actionContext.getAppContext();
        final UiContext uiContext = actionContext.getEnvironment().getUiContext();
        final DiffViewer viewer = new DiffViewer(BlameWindow.createToolContext(app, uiContext), "Diff HEAD - " + branch.getShortName());
        viewer.activate(true);

        final Path root = model.getPath();
        final GitClient git = app.createGitClient(false, uiContext);
        app.getExecutor().execute(() -> {
            try {
                final String diff = String.join("\n", GitOutput.lines(git, root, "diff", "HEAD", branch.getFullName()));
                UiThread.asyncExec(() -> viewer.setDiff(diff.isEmpty() ? "No differences." : diff), viewer.getShell());
            } catch (GitException e) {
                UiThread.asyncExec(() -> ErrorReporter.report(e, viewer.getUiContext()), viewer.getShell());
            }
        });
    }

    private void setDiff(@NotNull String diff) {
        if (text != null && !text.isDisposed()) {
            text.setText(diff);
        }
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Text control = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text = control;
        return control;
    }

    @NotNull
    @Override
    protected ProceedState getState() {
        return ProceedState.PROCEED;
    }

    @Override
    public void displayVersion() {
        activate(true);
    }
}
