/*
 * Works in two modes: show runs git diff from HEAD to a branch, and showFile keeps the model, file
 * and environment to show one file's unstaged and staged hunks with Stage and Unstage buttons.
 * Every git call runs on the app executor, and its result or error is handed back to the UI thread
 * through UiThread.asyncExec on this window's shell. In file mode, setHunks builds the shown text
 * and records each hunk's character range. applyHunk finds the hunk under the caret, pipes its
 * patch to git apply through a refresh job, and then calls loadFile again so that the text and the
 * ranges match the index.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window that shows the diff from the current HEAD to a branch, or the unstaged and staged hunks of a file of the
 * working tree, which it stages and unstages one by one; the diff is loaded in the background.
 */
public final class DiffViewer extends Tool implements ContentFrame {
    /** A hunk as shown: where it is in the text and the patch of its file with only this hunk. */
    private record HunkText(int start, int end, @NotNull String patch, boolean staged) {
    }

    /**
     * Stays null until createControl has run; setDiff and applyHunk check it before use.
     */
    @Nullable
    private Text text;
    /**
     * The model, file and environment are null in branch mode; createControl uses a non-null file
     * to decide whether to add the hunk buttons.
     */
    @Nullable
    private final Model model;
    @Nullable
    private final NodeHandle file;
    @Nullable
    private final ActionEnvironment environment;
    /**
     * Rebuilt by each setHunks; the ranges are offsets into the text last passed to setDiff from
     * it.
     */
    private final List<HunkText> hunks = new ArrayList<>();

    private DiffViewer(@NotNull ToolContext context, @NotNull String title) {
        this(context, title, null, null, null);
    }

    private DiffViewer(@NotNull ToolContext context, @NotNull String title, @Nullable Model model, @Nullable NodeHandle file,
                       @Nullable ActionEnvironment environment) {
        super(context, "diff");
        this.model = model;
        this.file = file;
        this.environment = environment;
        setTitle(title);
        initialize();
    }

    /** Shows the unstaged and the staged changes of a file of the working tree. */
    public static void showFile(@NotNull Model model, @NotNull NodeHandle file, @NotNull ActionEnvironment environment) {
        final DiffViewer viewer = new DiffViewer(BlameWindow.createToolContext(environment.getAppContext(), environment.getUiContext()),
                                                 "Diff - " + PathFormat.format(NodeHandle.getPath(file)), model, file, environment);
        viewer.activate(true);
        viewer.loadFile();
    }

    private void loadFile() {
        final Path root = NodeHandle.getRoot(file);
        // Git wants a path relative to the repository root with forward slashes, so backslashes
        // from a Windows path are replaced.
        final String path = root.relativize(NodeHandle.getPath(file)).toString().replace('\\', '/');
        final GitClient git = environment.getAppContext().createGitClient(false, getUiContext());
        environment.getAppContext().getExecutor().execute(() -> {
            try {
                // Plain git diff compares the working tree with the index (unstaged changes), and
                // --cached compares the index with HEAD (staged changes).
                final List<String> unstaged = GitOutput.lines(git, root, "diff", "--", path);
                final List<String> staged = GitOutput.lines(git, root, "diff", "--cached", "--", path);
                UiThread.asyncExec(() -> setHunks(unstaged, staged), getShell());
            } catch (GitException e) {
                UiThread.asyncExec(() -> ErrorReporter.report(e, getUiContext()), getShell());
            }
        });
    }

    private void setHunks(@NotNull List<String> unstaged, @NotNull List<String> staged) {
        final StringBuilder shown = new StringBuilder();
        // Clearing first drops the ranges of an earlier load, which would no longer match the new
        // text.
        hunks.clear();
        addHunks(shown, "Unstaged", unstaged, false);
        addHunks(shown, "Staged", staged, true);
        setDiff(shown.toString());
    }

    private void addHunks(@NotNull StringBuilder shown, @NotNull String title, @NotNull List<String> lines, boolean staged) {
        // Each section starts with a title line, for example "### Staged: no changes" when git
        // printed nothing for that side.
        shown.append("### ").append(title).append(lines.isEmpty() ? ": no changes" : "").append('\n');
        final StringBuilder header = new StringBuilder();
        int index = 0;
        // The lines before the first "@@" are the file header; they are kept once and put in front
        // of every hunk's patch, so that each patch can be applied alone.
        while (index < lines.size() && !lines.get(index).startsWith("@@")) {
            header.append(lines.get(index++)).append('\n');
        }
        // Each hunk runs from an "@@" line up to, but not including, the next "@@" line or the end
        // of the output.
        while (index < lines.size()) {
            final StringBuilder hunk = new StringBuilder(lines.get(index++)).append('\n');
            while (index < lines.size() && !lines.get(index).startsWith("@@")) {
                hunk.append(lines.get(index++)).append('\n');
            }
            // The range is taken before the hunk is appended, so with 20 characters already shown
            // and a 30-character hunk it is [20, 50), covering the "@@" line through the hunk's
            // last newline.
            hunks.add(new HunkText(shown.length(), shown.length() + hunk.length(), header + hunk.toString(), staged));
            shown.append(hunk);
        }
    }

    /** Applies the hunk at the caret to the index: a hunk of the unstaged changes is staged, one of the staged unstaged. */
    private void applyHunk(boolean staged) {
        // With no control the caret is -1, and since every start is at least 0, no hunk matches
        // and the message below is shown.
        final int caret = text != null ? text.getCaretPosition() : -1;
        // Filtering on staged makes Stage ignore staged hunks and Unstage ignore unstaged ones;
        // ranges never overlap, and a caret exactly at a hunk's end belongs to the next hunk.
        final HunkText hunk = hunks.stream().filter(h -> h.staged() == staged && h.start() <= caret && caret < h.end()).findFirst().orElse(null);
        final String title = staged ? "Unstage Hunk" : "Stage Hunk";
        if (hunk == null) {
            Dialogs.showMessage("sgDiffNoHunk", title, "No hunk is selected.", "Place the cursor in a hunk of the "
                                + (staged ? "staged" : "unstaged") + " changes.", false, getUiContext());
            return;
        }
        final Path root = NodeHandle.getRoot(file);
        final GitClient git = environment.getAppContext().createGitClient(false, getUiContext());
        environment.getRefreshSink().submit(new Job() {
            @NotNull
            @Override
            public Set getTargets() {
                return Collections.singleton(model);
            }

            @Nullable
            @Override
            public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                                  @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                // The "-" makes git apply read the patch bytes passed as input; --cached applies
                // it to the index only, so an unstaged hunk is staged, while -R reverses a staged
                // hunk out of the index.
                FileReverter.run(git, staged ? PathList.of("apply", "--cached", "-R", "-") : PathList.of("apply", "--cached", "-"), root,
                                 new ByteArrayInputStream(hunk.patch().getBytes(StandardCharsets.UTF_8)), new ByteArrayOutputStream());
                // Reloading redraws both sections, because the applied hunk has moved and the old
                // ranges are stale.
                UiThread.asyncExec(DiffViewer.this::loadFile, getShell());
                return null;
            }
        }, new TaskOptions(title));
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
                // An empty output joins to an empty string, which is shown as "No differences."
                // instead of a blank window.
                final String diff = String.join("\n", GitOutput.lines(git, root, "diff", "HEAD", branch.getFullName()));
                UiThread.asyncExec(() -> viewer.setDiff(diff.isEmpty() ? "No differences." : diff), viewer.getShell());
            } catch (GitException e) {
                UiThread.asyncExec(() -> ErrorReporter.report(e, viewer.getUiContext()), viewer.getShell());
            }
        });
    }

    private void setDiff(@NotNull String diff) {
        // The window may be closed before the background diff finishes, so a disposed control is
        // left alone.
        if (text != null && !text.isDisposed()) {
            text.setText(diff);
        }
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        // Only file mode needs a panel; in branch mode the text itself is the window's control.
        final Composite panel = file != null ? new Composite(parent, SWT.NONE) : null;
        final Text control = new Text(panel != null ? panel : parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text = control;
        if (panel == null) {
            return control;
        }
        // Two columns: the text spans both, and the two buttons sit side by side below it.
        panel.setLayout(new GridLayout(2, false));
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // The loop order puts Stage Hunk left and Unstage Hunk right; each listener keeps its own
        // staged value.
        for (boolean staged : new boolean[]{false, true}) {
            final Button button = new Button(panel, SWT.PUSH);
            button.setText(staged ? "Unstage Hunk" : "Stage Hunk");
            button.addListener(SWT.Selection, event -> applyHunk(staged));
        }
        return panel;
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
