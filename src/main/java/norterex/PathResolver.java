package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells which of the known worktrees a root directory is.
 */
public interface PathResolver {
    /** The index of the worktree with the root directory, null if it is none of them. */
    @Nullable
    Integer resolve(@NotNull Path rootDir);
}
