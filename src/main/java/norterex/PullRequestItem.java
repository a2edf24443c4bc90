/*
 * Binds a GitHub pull request to the repository it was fetched for and its direction; instances
 * come only from create, and getState reads the state off the wrapped pull request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class PullRequestItem extends PullRequestSource<RepoSettings, GitHubPullRequest> {
	@NotNull
	public static PullRequestItem create(
			@NotNull RepoSettings repository,
			@NotNull PullRequestDirection direction,
			@NotNull GitHubPullRequest pullRequest) {
		return new PullRequestItem(repository, direction, pullRequest);
	}

	private PullRequestItem(@NotNull RepoSettings repository, @NotNull PullRequestDirection direction, @NotNull GitHubPullRequest pullRequest) {
		super(repository, direction, pullRequest);
	}

	@NotNull
	public PullRequestStatus getState() {
		return getPullRequest().getState();
	}
}
