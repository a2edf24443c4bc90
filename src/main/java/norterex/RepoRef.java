package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Refers to a repository by the path of its working tree.
 */
public interface RepoRef {
    @NotNull
    Path getPath();

    /** The key under which per-repository state is kept. */
    @NotNull
    default Path getId() {
        return getPath();
    }

    @NotNull
    default Path getKey() {
        return getPath();
    }

    /** The file of the repository-relative path. */
    @NotNull
    default Path resolve(@NotNull ContextRef path) {
        return ContextRef.resolve(getPath(), path);
    }

    @NotNull
    default Path getPath(@NotNull ContextRef path) {
        return resolve(path);
    }

    @NotNull
    default Path getRoot() {
        return getPath();
    }

    @NotNull
    default Path getWorkingTree() {
        return getPath();
    }

    @NotNull
    default Path getLocation() {
        return getPath();
    }
}
