package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the branches of a git-flow operation up to date: reloads them, or pushes them to a remote.
 */
final class BranchCommand {
	@NotNull
	private final GitFlowContext context;

	BranchCommand(@NotNull GitFlowContext context) {
		this.context = context;
	}

	public void refresh() throws GitException {
		context.getRepository().refresh();
	}

	public void push(@NotNull LocationSource remote, @NotNull OutputMode output) throws GitException {
		context.push(remote, output);
	}
}
