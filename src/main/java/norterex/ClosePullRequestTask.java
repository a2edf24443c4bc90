package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task which closes a pull request and removes its local branch.
 */
class ClosePullRequestTask extends NullRunner {
	final ProviderRegistry pullRequestStore;
	final RefreshAnchor anchor;
	final Model repository;

	ClosePullRequestTask(ProviderRegistry pullRequestStore, RepoRef repoRef, Model repository, RefreshAnchor anchor) {
		super(repoRef);
		this.pullRequestStore = pullRequestStore;
		this.repository = repository;
		this.anchor = anchor;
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
		// Resolving the session first means a missing provider fails the task before the provider
		// is called or the branch is deleted.
		ProviderSession provider = this.pullRequestStore.findServiceOrThrow(this.repository);

		// close the pull request at the provider
		provider.pull(anchor);

		// remove the local pull request branch
		Branch branch = PullRequestSummary.fromAnchor(anchor);
		// The local branch is deleted only after the provider call returns. If that call throws,
		// the branch is kept.
		repository.createShowOperations().deleteRef(branch, output.getOutput());

		return null;
	}
}
