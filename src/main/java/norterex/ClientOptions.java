package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names the repository a Git client is opened for, by the path of its working tree.
 */
public final class ClientOptions implements RepoRef {
    @NotNull
    private final Path root;

    public ClientOptions(@NotNull Path root) {
        this.root = root;
    }

    /** Whether both refer to the same repository; two nulls are the same, too. */
    public static boolean isSame(@Nullable RepoRef a, @Nullable RepoRef b) {
        if (a == null || b == null) {
            return a == b;
        }
        return Objects.equals(a.getPath().toAbsolutePath().normalize(), b.getPath().toAbsolutePath().normalize());
    }

    public static boolean isSameRepo(@Nullable RepoRef a, @Nullable RepoRef b) {
        return isSame(a, b);
    }

    @NotNull
    @Override
    public Path getPath() {
        return root;
    }

    @NotNull
    @Override
    public Path getRoot() {
        return root;
    }

    @NotNull
    public Path resolve(@NotNull FilePath path) {
        return FilePath.resolveIn(root, path);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ClientOptions && root.equals(((ClientOptions) o).root);
    }

    @Override
    public int hashCode() {
        return root.hashCode();
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
