/*
 * Sets a local branch's upstream through "git branch", choosing the option syntax by Git version.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SetUpstreamBranch extends RepoCommand {

	public SetUpstreamBranch(@NotNull GitCommandContext ctx) {
		super(ctx);
	}

	public void setUpstream(Branch localPair, Branch branch, @NotNull OutputMode mode) throws GitException {
		PathList args = new PathList("branch");
		// From 1.8 the form is --set-upstream-to=<upstream full name> <local>; older Git gets
		// --set-upstream <local> <upstream short name>.
		if (GitClient.isVersionAtLeast(this.getDirectory(), "1.8")) {
			args.add("--set-upstream-to=" + branch.getFullName());
			args.add(localPair.getShortName());
		} else {
			args.add("--set-upstream");
			args.add(localPair.getShortName());
			args.add(branch.getShortName());
		}

		runCommand(args, mode);
	}

}
