/*
 * Deletes a branch with git branch -D, which removes it even when it is unmerged; -r targets
 * remote-tracking refs when the ref is remote.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BranchDelete extends GitCommand {

    public BranchDelete(@NotNull GitCommandContext repository) {
        super(repository);
    }

    public void deleteBranch(@NotNull RefName ref, @NotNull OutputMode listener) throws GitException {
        PathList cmd = new PathList("branch");
        cmd.add("-D");
        if (ref.isRemote()) {
            cmd.add("-r");
        }

        cmd.add(ref.getShortName());
        this.runCommand(cmd, listener);
    }
}
