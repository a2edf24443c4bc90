package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A node of the file tree: a file or directory of a repository.
 */
public interface FileNode extends NodeHandle {
    /** The root directory itself as a node. */
    @NotNull
    static FileNode of(@NotNull Path directory) {
        return NodeInfo.of(directory, ContextRef.ROOT);
    }

    /** The node of the file system root, for filters over paths anywhere on disk. */
    @NotNull
    static FileNode acquire() {
        return of(java.nio.file.FileSystems.getDefault().getRootDirectories().iterator().next());
    }
}
