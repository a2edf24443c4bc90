package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task which closes a pull request and removes its local branch.
 */
class ClosePullRequestTask extends NullRunner {
	final ClosePullRequestAction action;
	final PullRequest2 pullRequest;
	final Model repository;

	ClosePullRequestTask(ClosePullRequestAction action, RepoRef repoRef, Model repository, PullRequest2 pullRequest) {
		super(repoRef);
		this.action = action;
		this.repository = repository;
		this.pullRequest = pullRequest;
	}

	@Override
	public boolean isOn() {
		return true;
	}

	@Override
	@Nullable
	protected Result execute(@NotNull NodeHandle ctx, @NotNull GitRepository repository,
	                         @NotNull CommandOutputSink output, @NotNull ModelNotifier repoInfos, @NotNull Progress progress,
	                         @NotNull CancelToken cancellationToken) throws GitException {
		ProviderSession provider = this.action.pullRequestStore.findServiceOrThrow(this.repository);

		// close the pull request at the provider
		RefreshAnchor oldAnchor = pullRequest.getAnchor();
		provider.pull(oldAnchor);

		// remove the local pull request branch
		Branch branch = PullRequestSummary.fromAnchor(oldAnchor);
		repository.createShowOperations().deleteRef(branch, output.getOutput());

		return null;
	}
}
