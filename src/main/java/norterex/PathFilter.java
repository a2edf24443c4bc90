package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which paths below a node of the file tree are shown.
 */
public abstract class PathFilter {
    protected final boolean exists;

    /** A filter for the files below the node (a file tree node); with exists only existing files are shown. */
    protected PathFilter(@NotNull Object node, boolean exists) {
        this.exists = exists;
    }

    protected abstract boolean accepts(Path path);

    /** Whether the filter holds back paths at all. */
    public boolean isActive() {
        return exists;
    }
}
