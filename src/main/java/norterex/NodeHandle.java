/*
 * Identifies a file or directory by a repository reference plus a path inside it, and offers
 * static helpers to resolve the absolute path and to compare handles. The many default methods are
 * aliases that return the repository, the path or the handle itself. Implementers therefore supply
 * only getRepo and getPath.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file or directory in a repository: the repository and the path inside it.
 */
public interface NodeHandle {

    /**
     * The absolute path in the file system.
     */
    @NotNull
    static Path getPath(@NotNull NodeHandle node) {
        return ContextRef.resolve(node.getRepo().getPath(), node.getPath());
    }

    @NotNull
    static Path getRoot(@NotNull NodeHandle node) {
        return node.getRepo().getPath();
    }

    static boolean isSame(@Nullable NodeHandle first, @Nullable NodeHandle second) {
        // Two nulls count as the same; one null against a handle does not.
        if (first == null || second == null) {
            return first == second;
        }
        // Compares the repositories' root paths rather than the repository objects, so two handles
        // with distinct repo instances for one directory and equal paths are the same.
        return first.getRepo().getPath().equals(second.getRepo().getPath()) && Objects.equals(first.getPath(), second.getPath());
    }

    static boolean sameHandle(@Nullable NodeHandle first, @Nullable NodeHandle second) {
        return isSame(first, second);
    }

    @NotNull
    RepoRef getRepo();

    @NotNull
    ContextRef getPath();

    @NotNull
    default RepoRef getRepository() {
        return getRepo();
    }

    @NotNull
    default RepoRef getLocation() {
        return getRepo();
    }

    @NotNull
    default RepoRef getRepositoryRoot() {
        return getRepo();
    }

    @NotNull
    default RepoRef getSource() {
        return getRepo();
    }

    @NotNull
    default Path getId() {
        return getRepo().getId();
    }

    @NotNull
    default ContextRef getKey() {
        return getPath();
    }

    @NotNull
    default ContextRef getRef() {
        return getPath();
    }

    @NotNull
    default ContextRef getContextRef() {
        return getPath();
    }

    @NotNull
    default ContextRef getNode() {
        return getPath();
    }

    @NotNull
    default NodeHandle getInfo() {
        return this;
    }

    @NotNull
    default String getName() {
        return getPath().getName();
    }
}
