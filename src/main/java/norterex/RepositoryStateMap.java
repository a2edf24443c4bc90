package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows which repositories are in the middle of an operation, e.g. being cloned, so that refreshes can wait for them.
 */
public interface RepositoryStateMap {
    /** The state of the repository at the path, null when nothing runs there; {@code includeParents} also asks the enclosing repositories. */
    @Nullable
    RepositoryState getState(@NotNull Path path, boolean includeParents);
}
