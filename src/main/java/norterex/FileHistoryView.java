/*
 * Shows the git log of one file, as plain text rows, for the repository of the graph's current
 * model. showHistory clears the table and, when a path, a graph and a clean selection are all
 * present, runs git log --follow for that path on the app's executor. The log lines, or the error
 * message, are sent back on the display thread to the listener as a ProgressEvent with this view
 * as source. showProgress fills the table from such data.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits that changed the file chosen in the files of the graph, loaded in the background.
 */
public final class FileHistoryView extends TablePanel<String> implements ProgressSource {
    @NotNull
    private final AppContext context;
    @NotNull
    private final Supplier<GraphViewState> selectionProvider;
    @NotNull
    private final Supplier<CleanSelection> cleanSelection;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final ProgressEventListener listener;
    /**
     * The file whose history was last requested, null when cleared; used to skip repeated requests
     * and to drop results of superseded ones.
     */
    @Nullable
    private String path;

    public FileHistoryView(@NotNull ViewHost host, @NotNull AppContext context, @NotNull ContextMenu contextMenu,
                           @NotNull Supplier<GraphViewState> selectionProvider, @NotNull Supplier<CleanSelection> cleanSelection,
                           @NotNull UiContext uiContext, @NotNull ProgressEventListener listener) {
        super(host.getParent());
        this.context = context;
        this.selectionProvider = selectionProvider;
        this.cleanSelection = cleanSelection;
        this.uiContext = uiContext;
        this.listener = listener;
        host.layout(builder -> {
        }, table);
    }

    @NotNull
    @Override
    protected String getText(@NotNull String line) {
        return line;
    }

    /** Loads the history of the file; null clears the view. */
    public void showHistory(@Nullable String path) {
        // Requesting the same path again returns early, so the rows stay and no new load starts.
        if (Objects.equals(path, this.path)) {
            return;
        }
        this.path = path;
        setItems(List.of());
        final RepositoryModel model = selectionProvider.get().getModel();
        final OverlapInput graph = model != null ? model.getGraph() : null;
        // The path is recorded before these checks, so the table stays empty when no graph or
        // clean selection is available.
        if (path == null || graph == null || cleanSelection.get() == null) {
            return;
        }
        final Path directory = graph.getRepository().getPath();
        context.getExecutor().execute(() -> {
            List<String> lines;
            try {
                // Each row holds the short hash, short date, author and subject, separated by two
                // spaces. --follow keeps tracing the file across renames, and "--" keeps the path
                // from being read as an option.
                lines = GitOutput.lines(context.createGitClient(false, uiContext), directory, "log",
                                        "--format=%h  %ad  %an  %s", "--date=short", "--follow", "--", path);
            } catch (GitException e) {
                lines = List.of(String.valueOf(e.getMessage()));
            }
            final List<String> result = lines;
            table.getDisplay().asyncExec(() -> {
                // A result is delivered only while the table is alive and its path is still the
                // requested one; the captured path is not null here, as checked above.
                if (!table.isDisposed() && path.equals(this.path)) {
                    listener.onEvent(new ProgressEvent(this, result));
                }
            });
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void showProgress(@Nullable Object data) {
        // Any data other than a List clears the table; the list's elements are taken as the row
        // strings.
        setItems(data instanceof List ? (List<String>) data : List.of());
    }
}
