package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git worktree commands on a repository.
 */
public class WorktreeOperations extends RepoCommand {
    public WorktreeOperations(@NotNull GitCommandContext context) {
        super(context);
    }

    /** Adds a worktree at the target, on a new branch when one is given, starting at the commit or the current HEAD. */
    public void add(@Nullable NamedRef branch, @Nullable ObjectId startPoint, @NotNull NamedRef target, boolean force,
                    boolean detach, boolean checkout, @NotNull OutputMode outputMode, @NotNull Progress progress) throws GitException {
        // Options come first, then the path, then the optional start point, the order that git
        // worktree add takes them in.
        final PathList cmd = new PathList("worktree");
        cmd.add("add");
        if (force) {
            cmd.add("--force");
        }
        if (detach) {
            cmd.add("--detach");
        }
        if (!checkout) {
            cmd.add("--no-checkout");
        }
        if (branch != null) {
            cmd.add("-b");
            cmd.add(branch.getName());
        }
        cmd.add(target.getName());
        if (startPoint != null) {
            // Without a start point git starts from the current HEAD.
            cmd.add(startPoint.name());
        }
        runCommand(cmd, outputMode);
    }
}
