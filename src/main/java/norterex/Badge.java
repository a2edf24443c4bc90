package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The worktree a branch is checked out in, shown as badge beside the branch.
 */
public interface Badge {
    /** The root directory of the worktree. */
    @NotNull
    Path getPath();

    @NotNull
    default Path getRoot() {
        return getPath();
    }

    /** The Git directory of the worktree. */
    @NotNull
    Path getGitDirectory();
}
