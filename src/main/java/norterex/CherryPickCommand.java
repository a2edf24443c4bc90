/*
 * Runs `git cherry-pick` for a list of commits and drives the follow-up steps of a stopped
 * cherry-pick: abort, continue and skip. cherryPick adds options first, then the commit ids, then
 * the subtree strategy. It runs through runChecked, so exit status 1 with conflict output becomes
 * a conflict exception.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CherryPickCommand extends RepoCommand {

    public CherryPickCommand(@NotNull GitCommandContext context) {
        super(context);
    }

    public void cherryPick(@NotNull List commits, boolean callCommit, boolean quietAllowEmptyCommits, boolean originRecorded, @NotNull ContextRef subtree, @NotNull OutputMode handler)
            throws GitException {
        PathList args = new PathList("cherry-pick");
        if (!callCommit) {
            args.add("--no-commit");
        }
        if (quietAllowEmptyCommits && GitClient.isVersionAtLeast(getVersion(), "1.7.11")) {
            args.add("--allow-empty");
        }

        // Always passed, so a merge commit in the list is picked relative to its first parent.
        args.add("--mainline");
        args.add("1");

        if (originRecorded) {
            args.add("-x");
        }
        // The list must hold only ObjectId elements, or the loop fails with a ClassCastException.
        for (ObjectId id : (List<ObjectId>) commits) {
            args.add(id.name());
        }
        if (!subtree.isDefault()) {
            args.add("--strategy=subtree");
            args.add("-Xsubtree=" + subtree.getPrefix());
        }
        GitCommandRunner p = createProcess(args);
        // Only exit status 1 is checked for conflict output; any other non-zero status fails as a
        // plain command error.
        p.runChecked(handler, 1);
    }

    public void abort(@NotNull OutputMode handler) throws GitException {
        runCommand(PathList.of("cherry-pick", "--abort"), handler);
    }

    public void continueCherryPick(@NotNull OutputMode handler) throws GitException {
        runCommand(PathList.of("cherry-pick", "--continue"), handler);
    }

    public void skip(@NotNull OutputMode handler) throws GitException {
        runCommand(PathList.of("cherry-pick", "--skip"), handler);
    }
}
