package norterex;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories tree of the working tree window: which of the known repositories are selected, remembered between
 * runs.
 */
public final class TreeModel {
    @NotNull
    private final RepositoryRegistry registry;
    private final SelectionMemory selectionMemory = new SelectionMemory();

    private TreeModel(@NotNull RepositoryRegistry registry) {
        this.registry = registry;
    }

    @NotNull
    public static TreeModel create(@NotNull RepositoryRegistry registry) {
        return new TreeModel(registry);
    }

    @NotNull
    public SelectionMemory getSelectionMemory() {
        return selectionMemory;
    }

    /** The remembered repositories that are still known. */
    @NotNull
    public Set<FileStatus> getSelectedRepositories() {
        // A LinkedHashSet keeps the remembered order and holds a repository once, even if two
        // paths resolve to it.
        final Set<FileStatus> result = new LinkedHashSet<>();
        for (Path path : selectionMemory.getPaths()) {
            final FileStatus repository = registry.find(path);
            // Paths of repositories the registry no longer knows are left out here but stay in the
            // memory.
            if (repository != null) {
                result.add(repository);
            }
        }
        return result;
    }
}
