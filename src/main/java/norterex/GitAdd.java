/*
 * Wraps git add for a path list or for the whole tree, and also renames a local branch with git
 * branch -m.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GitAdd extends PathspecCommand {

    public GitAdd(@NotNull GitCommandContext repository, @NotNull RefDatabase refs) {
        super(repository, refs);
    }

    public void addPaths(List paths, boolean failOnIgnored, @NotNull OutputMode listener, Monitor monitor) throws GitException {
        PathList cmd = new PathList("add");
        // failOnIgnored maps to --force, which lets git add paths matched by ignore rules.
        if (failOnIgnored) {
            cmd.add("--force");
        }

        this.runPathspec(cmd, paths, listener, monitor);
    }

    public void addTracked(@NotNull OutputMode listener, boolean exceptDeleted) throws GitException {
        PathList cmd = new PathList("add");
        // --update stages changes to tracked files only, while "." stages all files under the
        // command's working directory.
        if (exceptDeleted) {
            cmd.add("--update");
        } else {
            cmd.add(".");
        }

        this.runCommand(cmd, listener);
    }

    public void renameBranch(@NotNull String oldName, @NotNull String newName, @NotNull OutputMode listener) throws GitException {
        PathList cmd = new PathList("branch");
        cmd.add("-m");
        // The Branch.R_HEADS prefix is stripped from the old name only; the new name is passed as
        // given.
        cmd.add(oldName.startsWith(Branch.R_HEADS) ? oldName.substring(Branch.R_HEADS.length()) : oldName);
        cmd.add(newName);
        this.runCommand(cmd, listener);
    }
}
