/*
 * Holds an immutable snapshot of a change. The constructor copies the paths, nodes and details, so
 * later edits to the caller's collections do not show here. Lookups by node id or by path return
 * null when the key is absent.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A change of the repository list: the changed paths, the nodes they belong to and their recorded details.
 */
public final class RepoChange {
    @NotNull
    private final Set<ChangedPath> paths;
    @NotNull
    private final Map<String, ChangedNode> nodes;
    @NotNull
    private final Map<ChangedPath, ChangeDetail> details;

    public RepoChange(@NotNull Set<ChangedPath> paths, @NotNull Map<String, ChangedNode> nodes, @NotNull Map<ChangedPath, ChangeDetail> details) {
        // Set.copyOf and Map.copyOf reject null elements, keys and values with a
        // NullPointerException.
        this.paths = Set.copyOf(paths);
        this.nodes = Map.copyOf(nodes);
        this.details = Map.copyOf(details);
    }

    @NotNull
    public Set<ChangedPath> getPaths() {
        return paths;
    }

    @Nullable
    public ChangedNode findNode(@NotNull String nodeId) {
        return nodes.get(nodeId);
    }

    @Nullable
    public ChangeDetail findDetail(@NotNull ChangedPath path) {
        return details.get(path);
    }
}
