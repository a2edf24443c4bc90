/*
 * Renames a branch by running "git branch -m <old> <new>" in the repository through runCommand,
 * with output going to the given mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RenameBranch extends RepoCommand {

	public RenameBranch(@NotNull GitCommandContext ctx) {
		super(ctx);
	}

	public void rename(String oldName, String newName, @NotNull OutputMode mode) throws GitException {
		PathList args = new PathList("branch");
		args.add("-m");
		args.add(oldName);
		args.add(newName);
		runCommand(args, mode);
	}

}
