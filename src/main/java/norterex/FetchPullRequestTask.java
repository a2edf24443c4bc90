/*
 * Runner that fetches one pull request from the given provider and merges it into the local
 * repository. The pull request is identified by its anchor. The task logs the request number first
 * and returns no result.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task which downloads a pull request
 */
final class FetchPullRequestTask extends AbstractRunner {
	private final RefreshAnchor anchor;
	private final Provider provider;

	public FetchPullRequestTask(RepoRef repoRef, RefreshAnchor anchor, Provider provider) {
		super(repoRef);
		this.anchor = anchor;
		this.provider = provider;
	}

	@Override
	@Nullable
	protected Result execute(@NotNull NodeHandle ctx, @NotNull GitRepository repository,
	                         @NotNull CommandOutputSink output, @NotNull ModelNotifier repoInfos, @NotNull Progress progress,
	                         @NotNull CancelToken cancellationToken) throws GitException {
		// Writes, for example, "Fetching <term> #42", using the provider's own word for a request.
		log.write("Fetching " + provider.getRequestTerm() + " #" + anchor.getNumber());

		// fetchAndMerge takes a collection, so the anchor is wrapped in a one-element list. Git
		// output goes to the sink's output stream, and progress is reported through the given
		// Progress.
		ProviderFetchRefresh.fetchAndMerge(Collections.singletonList(anchor), false, repository, output.getOutput(),
				provider, progress);

		return null;
	}
}
