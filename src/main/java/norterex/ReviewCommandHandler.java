package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the review commands of the log window: it asks the review provider to load the reviews of the repositories
 * it shows again.
 */
final class ReviewCommandHandler {
	private final PullRequestReviewProvider reviewProvider;
	private final ActionHost actionHost;

	ReviewCommandHandler (@NotNull PullRequestReviewProvider reviewProvider, @NotNull ActionHost actionHost) {
		this.reviewProvider = reviewProvider;
		this.actionHost = actionHost;
	}

	/** The reviews loaded for the repository. */
	@NotNull
	java.util.List getReviews (@NotNull RepoRef repoRef) {
		return reviewProvider.getItems (repoRef);
	}

	/** Whether a review covers the commit. */
	boolean hasReview (@NotNull RepoRef repoRef, @NotNull ObjectId commitId) {
		return reviewProvider.hasItem (repoRef, commitId);
	}
}
