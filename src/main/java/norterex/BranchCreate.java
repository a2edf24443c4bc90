/*
 * Creates a local branch with git branch, or resets it with -f. The --no-track flag keeps any
 * upstream from being configured, and the start point is added only when given, so git otherwise
 * uses HEAD.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchCreate extends GitCommand {

    public BranchCreate(@NotNull GitCommandContext repository) {
        super(repository);
    }

    public void createBranch(@NotNull RefName ref, @Nullable OptionalName startPoint, boolean force, @NotNull OutputMode listener) throws GitException {
        PathList cmd = new PathList("branch");
        if (force) {
            cmd.add("-f");
        }
        cmd.add("--no-track");
        cmd.add(ref.getShortName());
        if (startPoint != null) {
            cmd.add(startPoint.getName());
        }

        this.runCommand(cmd, listener);
    }
}
