package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Bitbucket Cloud pull request as listed for one of its repositories: incoming, outgoing or both.
 */
public final class BitbucketDirectedPullRequest extends PullRequestSource<BitbucketRepository, BitbucketPullRequest> {

	/**
	 * Pairs the pull request with the repository it was listed for and its direction.
	 */
	@NotNull
	public static BitbucketDirectedPullRequest create(@NotNull BitbucketRepository repository, @NotNull PullRequestDirection direction, @NotNull BitbucketPullRequest commit) {
		return new BitbucketDirectedPullRequest(repository, direction, commit);
	}

	private BitbucketDirectedPullRequest(@NotNull BitbucketRepository repository, @NotNull PullRequestDirection direction, @NotNull BitbucketPullRequest commit) {
		super(repository, direction, commit);
	}

	/**
	 * The pull request itself, under another name.
	 */
	@NotNull
	public BitbucketPullRequest getCommit() {
		return getPullRequest();
	}
}
