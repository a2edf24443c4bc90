package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the result of scanning a root: the ref HEAD points to, the number of files found and the worktrees; all
 * null when the root holds no repository.
 */
@FunctionalInterface
interface Acceptor {
    void accept(@Nullable String refName, int files, @Nullable Worktree worktree);
}
