/*
 * A value-type file node made of a repository reference and a path. Equality is delegated to
 * NodeHandle.isSame, and the hash is built from the repository's path and the node path to match
 * it.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class NodeInfo implements FileNode {

    @NotNull
    public static NodeInfo of(@NotNull Path root, @NotNull ContextRef path) {
        // The repository is a lambda that returns the given root for RepoRef's single abstract
        // method.
        return new NodeInfo(() -> root, path);
    }

    @NotNull
    public static NodeInfo create(@NotNull Path root, @NotNull ContextRef path) {
        return of(root, path);
    }

    @NotNull
    public static <T> Set<T> toSet(@NotNull Collection<? extends T> nodes) {
        return new LinkedHashSet<>(nodes);
    }

    private final RepoRef repo;
    private final ContextRef path;

    public NodeInfo(@NotNull RepoRef repo, @NotNull ContextRef path) {
        this.repo = repo;
        this.path = path;
    }

    @Override
    @NotNull
    public RepoRef getRepo() {
        return repo;
    }

    @NotNull
    public RepoRef getRepoRef() {
        return repo;
    }

    @Override
    @NotNull
    public ContextRef getPath() {
        return path;
    }

    @NotNull
    public ContextRef getContext() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NodeInfo other && NodeHandle.isSame(this, other);
    }

    @Override
    public int hashCode() {
        // Combines the same two parts that isSame compares, so equal nodes get equal hashes; for
        // example, nodes with distinct repo objects for one directory and one path hash alike.
        return repo.getPath().hashCode() * 31 + path.hashCode();
    }

    @Override
    public String toString() {
        return NodeHandle.getPath(this).toString();
    }
}
