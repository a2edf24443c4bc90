package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories of a window, by path, with the kind of window and the one that is selected.
 */
public final class SelectionInfo {
    @NotNull
    private final WindowType type;
    @NotNull
    private final Set<Path> paths;
    @Nullable
    private final Path selectedPath;
    /** The selected files that have staged changes. */
    @NotNull
    public final Set<?> stagedFiles;

    public SelectionInfo(@NotNull WindowType type, @NotNull Collection<Path> paths, @Nullable Path selectedPath) {
        // No staged files: an empty immutable set.
        this(type, paths, selectedPath, Set.of());
    }

    public SelectionInfo(@NotNull WindowType type, @NotNull Collection<Path> paths, @Nullable Path selectedPath, @NotNull Set<?> stagedFiles) {
        // Stored as given, without a copy.
        this.stagedFiles = stagedFiles;
        this.type = type;
        // A copy in first-seen order that drops duplicate paths; later changes to the passed
        // collection do not show here.
        this.paths = new LinkedHashSet<>(paths);
        this.selectedPath = selectedPath;
    }

    @NotNull
    public WindowType getType() {
        return type;
    }

    @NotNull
    public Set<Path> getPaths() {
        // The internal set itself; changes through it alter this info.
        return paths;
    }

    @Nullable
    public Path getSelectedPath() {
        return selectedPath;
    }
}
