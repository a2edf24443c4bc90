package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task which downloads a pull request
 */
final class FetchPullRequestTask extends AbstractRunner {
	private final PullRequest2 pullRequest;

	public FetchPullRequestTask(RepoRef repoRef, PullRequest2 pullRequest) {
		super(repoRef);
		this.pullRequest = pullRequest;
	}

	@Override
	@Nullable
	protected Result execute(@NotNull NodeHandle ctx, @NotNull GitRepository repository,
	                         @NotNull CommandOutputSink output, @NotNull ModelNotifier repoInfos, @NotNull Progress progress,
	                         @NotNull CancelToken cancellationToken) throws GitException {
		log.write("Fetching pull request #" + pullRequest.getNumber());
		Provider provider = HostingType.providerOf(pullRequest.getHostingType());
		RefreshAnchor anchor = pullRequest.getAnchor();

		ProviderFetchRefresh.fetchAndMerge(Collections.singletonList(anchor), false, repository, output.getOutput(),
				provider, progress);

		return null;
	}
}
