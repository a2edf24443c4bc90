package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository an action runs on, as far as its worktrees are concerned.
 */
public interface WorktreeContext {
    @NotNull
    WorktreeManager getWorktreeManager();
}
