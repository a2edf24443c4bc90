package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of the file system a refresh root watches: tells what a changed file means for the repository.
 */
interface RootScope {
    enum Location {
        /** A file of the Git directory of this worktree, such as HEAD or the index. */
        LOCAL,
        /** A file shared by all worktrees, such as the refs or the configuration. */
        COMMON,
        /** A file of the working tree. */
        WORKTREE
    }

    /**
     * @return where the file lies, null if it is outside of the scope or irrelevant
     */
    @Nullable
    Location locate(@NotNull Path file);

    /**
     * @return the path of a working tree file relative to the root
     */
    @NotNull
    ContextRef relativize(@NotNull Path file);
}
