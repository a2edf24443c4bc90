/*
 * Runs git commands on one repository to remove refs: first the worktree if one is given, then
 * each local branch, then each remote-tracking branch. getTargets names that repository as the one
 * the job works on. execute notifies the model that the repository root changed in a finally
 * block, so the notice is sent even when a command throws.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deletes branches of a repository: a worktree first when a branch is attached to one, then the local branches and
 * the remote-tracking branches (these only locally; {@link DeleteBranchesTask} deletes branches from the remote).
 */
final class DeleteRefsJob implements Job {
	@NotNull
	private final RepoRef repository;
	@Nullable
	private final Path worktree;
	@NotNull
	private final List<Branch> localBranches;
	@NotNull
	private final List<Branch> remoteBranches;

	DeleteRefsJob(@NotNull RepoRef repository, @Nullable Path worktree, @NotNull List<Branch> localBranches, @NotNull List<Branch> remoteBranches) {
		this.repository = repository;
		this.worktree = worktree;
		this.localBranches = localBranches;
		this.remoteBranches = remoteBranches;
	}

	@NotNull
	@Override
	public Set getTargets() {
		return Set.of(repository);
	}

	@Nullable
	@Override
	public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
	                      @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
		final OutputMode outputMode = output.getOutputMode();
		try (GitRepository git = factory.createClientEnvironment(repository)) {
			// An empty anonymous subclass of GitCommand; every command below runs through it on
			// the one client environment opened above, which the try block closes afterwards.
			final GitCommand command = new GitCommand(git) {
			};
			// The worktree goes first because git refuses to delete a branch that is checked out
			// in a worktree.
			if (worktree != null) {
				command.runCommand(PathList.of("worktree", "remove", worktree.toString()), outputMode);
			}
			for (Branch branch : localBranches) {
				// -D deletes the branch even when it is not merged.
				command.runCommand(PathList.of("branch", "-D", branch.getShortName()), outputMode);
			}
			for (Branch branch : remoteBranches) {
				// -r makes git delete only the remote-tracking ref in this repository; the branch
				// on the remote server stays.
				command.runCommand(PathList.of("branch", "-r", "-D", branch.getShortName()), outputMode);
			}
		}
		finally {
			// Because this is in finally, the views refresh even when a command fails partway
			// through; the notice covers the whole repository root with write access.
			notifier.notifyChanged(new NodeInfo(repository, ContextRef.ROOT), AccessMode.WRITE, true);
		}
		return null;
	}
}
