package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Git worktree commands on a repository.
 */
public class WorktreeOperations extends RepoCommand {
    public WorktreeOperations(@NotNull CommandContext2 context) {
        super(context);
    }
}
