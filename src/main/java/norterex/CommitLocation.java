package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Where in the repository a commit of the log lives: its root, or the directory of a subtree.
 */
public final class CommitLocation {
    public static final CommitLocation ROOT = new CommitLocation(ContextRef.ROOT);

    @NotNull
    private final FilePath path;

    public CommitLocation(@NotNull FilePath path) {
        this.path = path;
    }

    /** The directory; with {@code relative} as seen from the repository root, which is what the log knows. */
    @NotNull
    public FilePath getPath(boolean relative) {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommitLocation other && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }
}
