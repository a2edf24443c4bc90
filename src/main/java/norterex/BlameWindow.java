/*
 * Shows git blame for one file in a table and, as the DeepGit variant, shows the git log -L
 * history of the selected line in a second table below it. open builds the window on the UI thread
 * and either fills it from lines already computed or runs load on the context's executor. Results
 * and GitException errors return to the UI thread through asyncExec. pendingLine carries a
 * requested line across that gap, so setLines can select it once the rows exist. The tool context
 * adds the window to the frame manager when it opens and removes it when it closes.
 */
package norterex;

import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The window that shows which commit last changed each line of a file (git blame). As DeepGit window it also lists,
 * for the selected line, every commit that changed that line (git log -L).
 */
public class BlameWindow extends Tool implements BlameFrame {
    /**
     * Prefixed to every commit line of the git log output, so those lines can be told apart from
     * the diff lines that git log -L prints between them.
     */
    private static final String MARKER = "\u001e";

    /** One line of the file with the commit that last changed it. */
    public record BlameLine(@NotNull String commit, @NotNull String author, long time, @NotNull String summary, @NotNull String text) {
    }

    @NotNull
    private final NodeHandle item;
    @Nullable
    private final ObjectId revision;
    @NotNull
    private final AppContext context;
    private final boolean investigate;
    @Nullable
    private Table linesTable;
    @Nullable
    private Table historyTable;
    /**
     * The 0-based line last asked for; it is kept even while the table is empty or too short, so
     * the selection can be made once the rows are filled.
     */
    @Nullable
    private Integer pendingLine;

    public BlameWindow(@NotNull NodeHandle item, @Nullable ObjectId revision, boolean investigate, @NotNull AppContext context,
                       @NotNull UiContext uiContext) {
        // Both the tool id and the title prefix depend on investigate, which tells DeepGit windows
        // from plain Blame windows.
        super(createToolContext(context, uiContext), investigate ? "deepGit" : "blame");
        this.item = item;
        this.revision = revision;
        this.context = context;
        this.investigate = investigate;
        setTitle((investigate ? "DeepGit - " : "Blame - ") + PathFormat.format(NodeHandle.getPath(item)));
        initialize();
    }

    /** Opens the window on the UI thread, shows the lines already computed or loads them in the background. */
    @NotNull
    public static BlameWindow open(@NotNull NodeHandle item, @Nullable ObjectId revision, @Nullable Integer line, boolean investigate,
                                   @Nullable List<BlameLine> lines, @NotNull AppContext context, @NotNull UiContext uiContext) {
        UiThread.checkUi();
        final BlameWindow window = new BlameWindow(item, revision, investigate, context, uiContext);
        // Set before setLines runs, because setLines applies pendingLine at its end; when the
        // lines are given up front, the line is selected at once.
        window.pendingLine = line;
        if (lines != null) {
            window.setLines(lines);
        } else {
            window.loadInBackground();
        }
        window.activate(true);
        return window;
    }

    /** Runs git blame for the file at the revision, or at the working tree if there is none. */
    @NotNull
    public static List<BlameLine> load(@NotNull NodeHandle item, @Nullable ObjectId revision, @NotNull GitClient git) throws GitException {
        return load(NodeHandle.getRoot(item), item.getPath().getPathString(), revision, git);
    }

    /** Runs git blame for the file (path relative to the repository root) at the revision, or at the working tree. */
    @NotNull
    public static List<BlameLine> load(@NotNull Path root, @NotNull String path, @Nullable ObjectId revision, @NotNull GitClient git) throws GitException {
        final List<String> args = new ArrayList<>();
        // --line-porcelain repeats the full header for every line, so each line's commit, author,
        // time and summary can be read without remembering earlier commits; -- keeps the path from
        // being taken as a revision.
        args.add("--line-porcelain");
        if (revision != null) {
            args.add(revision.name());
        }
        args.add("--");
        args.add(path);
        final List<BlameLine> result = new ArrayList<>();
        // The header fields carry over from one output line to the next, and a tab-prefixed
        // content line closes an entry with the values seen since the previous one.
        String commit = "";
        String author = "";
        String summary = "";
        long time = 0;
        for (String line : GitOutput.lines(git, root, "blame", args.toArray(String[]::new))) {
            // Content lines are tested first, because only they begin with a tab.
            if (line.startsWith("\t")) {
                result.add(new BlameLine(commit, author, time, summary, line.substring(1)));
            } else if (line.startsWith("author ")) {
                author = line.substring(7);
            } else if (line.startsWith("author-time ")) {
                // author-time is given in seconds, but Date needs milliseconds, so 12 becomes
                // 12000.
                time = Long.parseLong(line.substring(12).trim()) * 1000;
            } else if (line.startsWith("summary ")) {
                summary = line.substring(8);
            } else if (line.matches("^[0-9a-f]{40,64} .*")) {
                commit = line.substring(0, line.indexOf(' '));
            }
        }
        return result;
    }

    @NotNull
    static ToolContext createToolContext(@NotNull AppContext context, @NotNull UiContext uiContext) {
        return new ToolContext() {
            @NotNull
            @Override
            public UiContext getUiContext() {
                return uiContext;
            }

            @Override
            public void toolOpened(@NotNull Tool tool) {
                // The cast works for BlameWindow, because its BlameFrame extends ContentFrame.
                context.getFrameManager().add((ContentFrame) tool);
            }

            @Override
            public void toolClosed(@NotNull Tool tool) {
                context.getFrameManager().remove((ContentFrame) tool);
            }
        };
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final SashForm sash = new SashForm(parent, SWT.VERTICAL);
        linesTable = createTable(sash, "Commit", "Author", "Date", "Line", "Text");
        // Only a DeepGit window gets the history table, split 70 to 30 with the lines table, and a
        // selection listener that loads the history of the chosen line.
        if (investigate) {
            historyTable = createTable(sash, "Commit", "Author", "Date", "Message");
            sash.setWeights(70, 30);
            linesTable.addListener(SWT.Selection, event -> loadLineHistory());
        }
        return sash;
    }

    @NotNull
    private static Table createTable(@NotNull Composite parent, @NotNull String... columns) {
        // With SINGLE selection, getSelectionIndex names exactly the one line whose history is
        // loaded.
        final Table table = new Table(parent, SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        for (String name : columns) {
            new TableColumn(table, SWT.LEFT).setText(name);
        }
        return table;
    }

    @NotNull
    @Override
    protected ProceedState getState() {
        return ProceedState.PROCEED;
    }

    private void loadInBackground() {
        // The git client is made on the calling UI thread and only load runs on the executor; both
        // outcomes go back to the UI thread through asyncExec on the window's shell.
        final GitClient git = context.createGitClient(false, getUiContext());
        context.getExecutor().execute(() -> {
            try {
                final List<BlameLine> lines = load(item, revision, git);
                UiThread.asyncExec(() -> setLines(lines), getShell());
            } catch (GitException e) {
                UiThread.asyncExec(() -> ErrorReporter.report(e, getUiContext()), getShell());
            }
        });
    }

    private void setLines(@NotNull List<BlameLine> lines) {
        final Table table = linesTable;
        // The window may be closed before a background load finishes, leaving a disposed table
        // that has to be skipped.
        if (table == null || table.isDisposed()) {
            return;
        }
        final DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        table.removeAll();
        // The Line column counts from 1, while row indexes count from 0.
        int number = 1;
        for (BlameLine line : lines) {
            final TableItem row = new TableItem(table, SWT.NONE);
            row.setText(new String[]{shortId(line.commit()), line.author(), format.format(new Date(line.time())), String.valueOf(number++), line.text()});
            row.setData(line);
        }
        packColumns(table);
        if (pendingLine != null) {
            setLine(pendingLine);
        }
    }

    private void loadLineHistory() {
        final Table table = linesTable;
        final Table history = historyTable;
        if (table == null || history == null || table.getSelectionIndex() < 0) {
            return;
        }
        // Table rows are 0-based and git -L lines are 1-based, so selecting row 4 gives
        // -L5,5:path, the history of that one line.
        final int line = table.getSelectionIndex() + 1;
        final GitClient git = context.createGitClient(false, getUiContext());
        final List<String> args = new ArrayList<>();
        // %x09 puts tabs between the hash, author name, author time and subject; the subject comes
        // last, so split with a limit of 4 leaves any tabs inside it intact.
        args.add("--format=" + MARKER + "%H%x09%an%x09%at%x09%s");
        args.add("-L" + line + "," + line + ":" + item.getPath().getPathString());
        if (revision != null) {
            args.add(revision.name());
        }
        context.getExecutor().execute(() -> {
            try {
                final List<String[]> commits = new ArrayList<>();
                for (String output : GitOutput.lines(git, NodeHandle.getRoot(item), "log", args.toArray(String[]::new))) {
                    if (output.startsWith(MARKER)) {
                        commits.add(output.substring(MARKER.length()).split("\t", 4));
                    }
                }
                UiThread.asyncExec(() -> showLineHistory(commits), getShell());
            } catch (GitException e) {
                UiThread.asyncExec(() -> ErrorReporter.report(e, getUiContext()), getShell());
            }
        });
    }

    private void showLineHistory(@NotNull List<String[]> commits) {
        final Table history = historyTable;
        if (history == null || history.isDisposed()) {
            return;
        }
        final DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        history.removeAll();
        for (String[] commit : commits) {
            // Entries with fewer than four fields are skipped; for the rest, the time field in
            // seconds is multiplied by 1000 for Date.
            if (commit.length < 4) {
                continue;
            }
            new TableItem(history, SWT.NONE).setText(new String[]{shortId(commit[0]), commit[1],
                    format.format(new Date(Long.parseLong(commit[2].trim()) * 1000)), commit[3]});
        }
        packColumns(history);
    }

    @NotNull
    private static String shortId(@NotNull String commit) {
        // Ids longer than eight characters are cut to their first eight for display, and shorter
        // ones are shown whole.
        return commit.length() > 8 ? commit.substring(0, 8) : commit;
    }

    private static void packColumns(@NotNull Table table) {
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        PanelContainer.reallocate(table);
    }

    @NotNull
    @Override
    public NodeHandle getItem() {
        return item;
    }

    @Override
    public void setLine(int lineNumber) {
        // The line is stored before the range check, so a line asked for before the rows arrive is
        // selected later by setLines.
        pendingLine = lineNumber;
        final Table table = linesTable;
        if (table == null || table.isDisposed() || lineNumber < 0 || lineNumber >= table.getItemCount()) {
            return;
        }
        table.setSelection(lineNumber);
        table.showSelection();
        // SWT sends no Selection event for setSelection, so the DeepGit history is loaded here
        // directly.
        if (investigate) {
            loadLineHistory();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibleState(visible);
    }

    @Override
    public void activate() {
        activate(true);
    }

    @Override
    public void displayVersion() {
        // Showing a version only brings the window to the front.
        activate(true);
    }
}
