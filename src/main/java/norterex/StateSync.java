/*
 * Coordinates three file views of a repository window. A selection listener on the graph files
 * view drives the history view. update gives a new commit selection to the graph files view and
 * the commit files view. For a single commit, it loads the changed paths in the background with
 * git diff-tree and hands them back on the UI thread. A generation counter drops loads that a
 * newer selection has overtaken, and dispose stops further updates.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brings the file views of a repository window in line with the commits selected in the graph, and hands
 * the results of their background loading on to them.
 */
final class StateSync {
    @NotNull
    private final GraphFilesView graphFilesView;
    @NotNull
    private final FileHistoryView fileHistoryView;
    @NotNull
    private final CommitFilesView commitFilesView;
    @NotNull
    private final AppContext context;
    @NotNull
    private final UiExecutor uiExecutor;
    /**
     * Raised by each accepted selection; a background result is applied only while the generation
     * it captured is still current.
     */
    private int generation;
    private boolean disposed;

    StateSync(@NotNull GraphFilesView graphFilesView, @NotNull FileHistoryView fileHistoryView, @NotNull CommitFilesView commitFilesView,
              @NotNull AppContext context, @NotNull UiExecutor uiExecutor) {
        this.graphFilesView = graphFilesView;
        this.fileHistoryView = fileHistoryView;
        this.commitFilesView = commitFilesView;
        this.context = context;
        this.uiExecutor = uiExecutor;
        graphFilesView.addSelectionListener(() -> {
            final List<String> paths = graphFilesView.getSelectedItems();
            // History is shown for exactly one selected path; any other count clears it with null.
            fileHistoryView.showHistory(paths.size() == 1 ? paths.get(0) : null);
        });
    }

    /** A loading view reports its data; commits, if given, are a new selection of the graph. */
    void update(@Nullable ProgressSource source, @Nullable Object data, @Nullable List<CommitChange> commits,
                @Nullable CleanSelection cleanSelection, @Nullable OverlapInput graph) {
        if (disposed) {
            return;
        }
        if (source != null) {
            source.showProgress(data);
        }
        if (commits != null) {
            // The new selection is never an init, so it is ignored if it equals the commits
            // already shown.
            update(commits, cleanSelection, graph, false);
        }
    }

    void update(@NotNull List<CommitChange> commits, @Nullable CleanSelection cleanSelection, @Nullable OverlapInput graph, boolean init) {
        // Unless init is set, a list equal to the commits already shown is ignored, so repeated
        // reports of one selection start no new load.
        if (disposed || !init && commits.equals(graphFilesView.getCommits())) {
            return;
        }
        // Selecting A and then B gives generations 1 and 2; when A's load finishes, 1 differs from
        // 2 and its paths are dropped.
        final int current = ++generation;
        final Path directory = graph != null ? graph.getRepository().getPath() : null;
        graphFilesView.setCommits(commits, directory);
        commitFilesView.setSelection(graphFilesView.getSelection());
        // Covers several or no commits, no clean selection, or no repository path. The graph files
        // view gets an empty result, and because generation was already raised, any pending load
        // is dropped too.
        if (commits.size() != 1 || cleanSelection == null || directory == null) {
            graphFilesView.showProgress(List.of());
            return;
        }
        final String commit = commits.get(0).getId().name();
        context.getExecutor().execute(() -> {
            List<String> paths;
            try {
                // -r also lists files in subdirectories, --root also covers a root commit, and
                // --diff-merges=first-parent compares a merge with its first parent only.
                paths = GitOutput.lines(context.createGitClient(false, uiExecutor.getUiContext()), directory, "diff-tree",
                                        "--no-commit-id", "--name-only", "-r", "--root", "--diff-merges=first-parent", commit);
            } catch (GitException e) {
                // A failing Git command counts as no changed paths.
                paths = List.of();
            }
            final List<String> result = paths;
            uiExecutor.executeInUiThread(() -> {
                if (current == generation) {
                    // With commits null, this call only passes the result to
                    // graphFilesView.showProgress, and it does nothing once disposed.
                    update(graphFilesView, result, null, null, null);
                }
            });
        });
    }

    void dispose() {
        // A load still running afterwards finds disposed set and its result is dropped.
        disposed = true;
        fileHistoryView.showHistory(null);
    }
}
