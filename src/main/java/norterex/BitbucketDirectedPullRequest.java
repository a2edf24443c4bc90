package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Bitbucket Cloud pull request as listed for one of its repositories: incoming, outgoing or both.
 */
public final class BitbucketDirectedPullRequest extends PullRequestSource<BitbucketRepository, CommitInfo3> {

	@NotNull
	public static BitbucketDirectedPullRequest create(@NotNull BitbucketRepository repository, @NotNull PullRequestDirection direction, @NotNull CommitInfo3 commit) {
		return new BitbucketDirectedPullRequest(repository, direction, commit);
	}

	private BitbucketDirectedPullRequest(@NotNull BitbucketRepository repository, @NotNull PullRequestDirection direction, @NotNull CommitInfo3 commit) {
		super(repository, direction, commit);
	}

	@NotNull
	public CommitInfo3 getCommit() {
		return getPullRequest();
	}
}
