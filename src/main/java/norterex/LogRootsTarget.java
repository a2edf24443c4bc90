package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Takes what the log is to show for the chosen roots, to load the graph from it.
 */
public interface LogRootsTarget {
    /**
     * extraRoots may be empty but never null.
     */
    void saveState(@NotNull LogContent content, @NotNull Set<ObjectId> extraRoots, boolean recyclableCommits);
}
