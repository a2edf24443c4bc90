package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A changed repository of the repository list: the id of its node and its path.
 */
public record ChangedPath(@NotNull String nodeId, @NotNull Path path) {
    @NotNull
    public String getNodeId() {
        return nodeId;
    }

    @NotNull
    public Path getPath() {
        return path;
    }
}
