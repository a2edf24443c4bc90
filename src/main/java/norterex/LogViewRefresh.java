package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refresh of the log window's hosting data: the pull requests of its repositories, and its review commands.
 */
final class LogViewRefresh {
	private final ReviewCommandHandler reviewCommands;
	private final PullRequestRefresher pullRequestRefresher;

	LogViewRefresh (@NotNull ReviewCommandHandler reviewCommands, @NotNull PullRequestRefresher pullRequestRefresher) {
		this.reviewCommands = reviewCommands;
		this.pullRequestRefresher = pullRequestRefresher;
	}

	/** Loads the pull requests again; with force also when they are recent. */
	void refresh (boolean force, @Nullable Runnable onSuccess) {
		pullRequestRefresher.refresh (force, onSuccess);
	}

	@NotNull
	ReviewCommandHandler getReviewCommands () {
		return reviewCommands;
	}
}
