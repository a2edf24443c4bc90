/*
 * Handles the answer of a confirmation. Only CONFIRM queues a DeleteRefsJob, which runs branch -D
 * on each listed local branch with no worktree and no remote-tracking branches. Any other option
 * does nothing.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the local branches once confirmed.
 */
final class DeleteLocalBranchesCallback extends BackgroundTask {
	@NotNull
	private final RepoRef repository;
	@NotNull
	private final List<Branch> branches;
	@NotNull
	private final ActionEnvironment environment;

	DeleteLocalBranchesCallback(@NotNull RepoRef repository, @NotNull List<Branch> branches, @NotNull ActionEnvironment environment) {
		this.repository = repository;
		this.branches = branches;
		this.environment = environment;
	}

	@Override
	public void handleOption(int option) {
		if (option == ConfirmDialog.CONFIRM) {
			environment.getRefreshSink().post(new DeleteRefsJob(repository, null, branches, List.of()), new TaskOptions("Delete branches"));
		}
	}
}
