package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the repository at a directory, reading its objects through the checker.
 */
public interface RepoOpener {
    /**
     * The checker is passed through to the repository, so every object read goes through it.
     */
    @NotNull
    PooledRepository open(@NotNull Path path, @NotNull ObjectSetChecker checker);
}
