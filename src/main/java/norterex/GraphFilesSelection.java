package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the files view of the graph shows and has selected: the selected commits and the chosen files of them.
 */
public final class GraphFilesSelection {
    @NotNull
    private final List<CommitChange> commits;
    @NotNull
    private final List<String> paths;
    @NotNull
    private final List<String> selectedPaths;
    @Nullable
    private final Path root;

    public GraphFilesSelection(@NotNull List<CommitChange> commits, @NotNull List<String> paths, @NotNull List<String> selectedPaths, @Nullable Path root) {
        this.commits = List.copyOf(commits);
        this.paths = List.copyOf(paths);
        this.selectedPaths = List.copyOf(selectedPaths);
        this.root = root;
    }

    /** The repository of the commits, null when nothing is shown. */
    @Nullable
    public Path getRoot() {
        return root;
    }

    @NotNull
    public List<CommitChange> getCommits() {
        return commits;
    }

    @NotNull
    public List<String> getPaths() {
        return paths;
    }

    /** The files the user selected, none when the whole commit is meant. */
    @NotNull
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public boolean isEmpty() {
        return commits.isEmpty();
    }
}
