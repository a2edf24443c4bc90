/*
 * Pairs a pull request with the repository it was read for and a direction, such as the in, out or
 * inout values the refresh code assigns; instances are built only through of(), which hands the
 * three values to PullRequestSource.
 */
package norterex;

public class DirectedPullRequest
extends PullRequestSource<BitbucketServerRepoId, Repository> {

	@org.jetbrains.annotations.NotNull
	public static DirectedPullRequest of(
			@org.jetbrains.annotations.NotNull final BitbucketServerRepoId repositoryRef,
			@org.jetbrains.annotations.NotNull final PullRequestDirection direction,
			@org.jetbrains.annotations.NotNull final Repository pullRequest) {
		return new DirectedPullRequest(repositoryRef, direction, pullRequest);
	}

	private DirectedPullRequest(
			@org.jetbrains.annotations.NotNull final BitbucketServerRepoId repositoryRef,
			@org.jetbrains.annotations.NotNull final PullRequestDirection direction,
			@org.jetbrains.annotations.NotNull final Repository pullRequest) {
		super(repositoryRef, direction, pullRequest);
	}
}
