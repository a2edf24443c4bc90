package norterex;

import org.jetbrains.annotations.NotNull;

public class PullRequestItem extends PullRequestSource<RepoSettings, PullRequest2> {
	@NotNull
	public static PullRequestItem create(
			@NotNull RepoSettings repository,
			@NotNull PullRequestDirection direction,
			@NotNull PullRequest2 pullRequest) {
		return new PullRequestItem(repository, direction, pullRequest);
	}

	private PullRequestItem(@NotNull RepoSettings repository, @NotNull PullRequestDirection direction, @NotNull PullRequest2 pullRequest) {
		super(repository, direction, pullRequest);
	}

	@NotNull
	public PullRequestState3 getState() {
		return getPullRequest().getState();
	}
}
