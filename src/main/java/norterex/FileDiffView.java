/*
 * Shows the diff text of the selected files in a read-only, scrollable multi-line text. showDiff
 * records the repository root and paths, clears the text and hands loading to the TaskRunner. The
 * text comes either from a git command built from a command name, its arguments, "--" and the
 * paths, or from a caller-supplied DiffSource. A generation counter ties each result to the
 * request that started it, so only the latest load is written to the text, after which the event
 * source fires. findRow maps a node back to its index in the shown paths, and copyToClipboard
 * reads the same text.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the diff of the files selected in a files view; the diff is loaded in the background.
 */
abstract class FileDiffView {
    /** Loads the text of a diff; runs in the background. */
    @FunctionalInterface
    protected interface DiffSource {
        @NotNull
        String load() throws GitException;
    }

    @NotNull
    private final CommandEnvironment commandEnvironment;
    @NotNull
    private final TaskRunner taskRunner;
    @NotNull
    private final Text text;
    @NotNull
    private List<String> paths = List.of();
    @Nullable
    private Path root;
    @NotNull
    private DialogHost.Commands commands = new DialogHost.Commands();
    /**
     * Incremented by each showDiff; a loaded result is applied only if no later showDiff has run
     * since.
     */
    private int generation;
    @NotNull
    private final LogEventSource eventSource = new LogEventSource();

    protected FileDiffView(@NotNull List<?> accounts, @NotNull CommandEnvironment commandEnvironment, @NotNull DiffSettings diffSettings,
                           @NotNull TextSettings textSettings, @NotNull TaskRunner taskRunner, @NotNull UiContext uiContext, @NotNull List<?> providers,
                           @NotNull TextComponentSettings encodingSettings, @NotNull FileTableSettings fileSettings, @NotNull IssueLinker issueLinker,
                           @NotNull CommitSettings commitSettings, @NotNull ContextMenu contextMenu, @NotNull NotificationManager notifier,
                           @NotNull Composite parent) {
        this.commandEnvironment = commandEnvironment;
        this.taskRunner = taskRunner;
        this.text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
    }

    /** Loads the output of {@code git <command> <arguments> -- <paths>} in the repository at {@code root}. */
    protected final void showDiff(@Nullable Path root, @NotNull List<String> paths, @NotNull String command, @NotNull String... arguments) {
        final List<String> args = new ArrayList<>(List.of(arguments));
        // "--" makes git treat every following argument as a path, even one starting with a dash.
        // Example: command "diff", arguments ["--cached"] and paths ["a.txt"] give git diff
        // --cached -- a.txt.
        args.add("--");
        args.addAll(paths);
        // The git executable is looked up when the background load runs, and the output lines are
        // joined with newlines.
        showDiff(root, paths, () -> String.join("\n", GitOutput.lines(commandEnvironment.createClientEnvironmentGlobals().getGitExecutable(), root, command, args.toArray(String[]::new))));
    }

    /** Loads the diff of the files at the paths of the repository at {@code root} from the source. */
    protected final void showDiff(@Nullable Path root, @NotNull List<String> paths, @NotNull DiffSource source) {
        this.root = root;
        this.paths = List.copyOf(paths);
        // Bumping the counter before the early return means that even a clearing call invalidates
        // a load still running.
        final int current = ++generation;
        text.setText("");
        // Without a root or paths the text stays empty and no task is started.
        if (root == null || paths.isEmpty()) {
            return;
        }
        taskRunner.run((progress, cancelToken) -> {
            progress.setText("git diff");
            String diff;
            try {
                diff = source.load();
            } catch (GitException e) {
                // A failed load shows the exception's message as the diff; String.valueOf turns a
                // null message into the text "null".
                diff = String.valueOf(e.getMessage());
            }
            final String result = diff;
            // The background part returns this callback, which is applied later. Comparing the
            // captured number with generation drops stale results, and the disposed check avoids
            // writing to a closed widget.
            return context -> {
                if (current == generation && !text.isDisposed()) {
                    text.setText(result);
                    eventSource.fire();
                }
            };
        });
    }

    /** The row of the file in the shown files, null if it is not shown. */
    @Nullable
    public Integer findRow(@NotNull NodeHandle node) {
        // A node of another repository, or any node while nothing is shown, has no row; otherwise
        // the row is the first index of its path in the shown paths.
        if (root == null || !root.equals(node.getRepo().getPath())) {
            return null;
        }
        final int index = paths.indexOf(node.getPath().getPath());
        return index < 0 ? null : index;
    }

    @NotNull
    public LogEventSource getEventSource() {
        return eventSource;
    }

    public void setCommands(@NotNull DialogHost.Commands commands) {
        this.commands = commands;
    }

    @NotNull
    public DialogHost.Commands getCommands() {
        return commands;
    }

    public void copyToClipboard() {
        if (text.getText().isEmpty()) {
            return;
        }
        // The clipboard holds a native resource, so it is disposed right after its contents are
        // set.
        final Clipboard clipboard = new Clipboard(text.getDisplay());
        clipboard.setContents(new Object[] {text.getText()}, new Transfer[] {TextTransfer.getInstance()});
        clipboard.dispose();
    }

    @NotNull
    public Control getControl() {
        return text;
    }

    public void dispose() {
        text.dispose();
    }
}
