package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The worktrees of a repository: the main one and those added with {@code git worktree add}.
 */
public interface Worktree {
    @Nullable
    static Worktree fromRepo(@NotNull Repository2 repository) {
        return WorktreeLookup.fromRepo(repository);
    }

    @Nullable
    static Worktree fromRepo(@NotNull PooledRepository repository) {
        // A PooledRepository is looked up in the same way as any opened repository.
        return fromSource(repository);
    }

    @Nullable
    static Worktree fromSource(@NotNull OpenedRepository state) {
        return WorktreeLookup.fromSource(state);
    }

    /** The other worktree in which the branch is checked out, or {@code null}. */
    @Nullable
    static WorktreeRef locateBranch(@NotNull Branch branch, @Nullable Worktree worktree) {
        // The worktree must be a WorktreeLookup; null is passed on as null.
        return WorktreeLookup.locateBranch(branch, (WorktreeLookup) worktree);
    }

    /** The directory of the worktree the repository was opened in. */
    @NotNull
    Path getDirectory();

    /** The directories of the added worktrees. */
    @NotNull
    Set getWorkdirs();

    @NotNull
    Set getAllPaths();

    /** The branches checked out in the added worktrees. */
    @NotNull
    Set getBranches();

    /** What is wrong with the worktrees, or {@code null}. */
    @Nullable
    String getProblems();

    @Nullable
    WorktreeEntry findEntry(String name);

    @NotNull
    GitConfigLocations getOptions();

    @NotNull
    default Path getPath() {
        // Alias of getDirectory.
        return getDirectory();
    }

    @Nullable
    default String getError() {
        // Alias of getProblems.
        return getProblems();
    }

    @NotNull
    default Set getAll() {
        // Alias of getBranches, so only the branches of added worktrees.
        return getBranches();
    }
}
