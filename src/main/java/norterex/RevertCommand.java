/*
 * Drives git revert through created processes: reverting a list of commits, then continuing or
 * aborting a revert that stopped.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RevertCommand extends RepoCommand {

    public RevertCommand(@NotNull GitCommandContext context) {
        super(context);
    }

    public void revertCommits(List ids, boolean commit, @NotNull OutputMode monitor) throws GitException {
        final PathList execArgs = new PathList("revert");
        if (!commit) {
            execArgs.add("--no-commit");
        }
        // --mainline 1 makes git revert merge commits relative to their first parent.
        execArgs.add("--mainline");
        execArgs.add("1");
        // Each id is cast to ObjectId and its name appended in list order, so a non-ObjectId
        // element throws ClassCastException.
        for (final Object id : ids) {
            execArgs.add(((ObjectId) id).name());
        }
        final GitCommandRunner process = createProcess(execArgs);
        process.run(monitor, 1);
    }

    public void continueRevert(@NotNull OutputMode monitor) throws GitException {
        final GitCommandRunner process = createProcess(PathList.of("revert", "--continue"));
        process.run(monitor);
    }

    public void abortRevert(OutputMode monitor) throws GitException {
        final GitCommandRunner process = createProcess(PathList.of("revert", "--abort"));
        process.run(monitor);
    }
}
