package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps the state of a review of a hosted pull request to what it means to the current user.
 */
final class ReviewStates {
    private ReviewStates() {
    }

    /**
     * A pending review counts for its author (only they see it), requested changes for the author of the pull request;
     * other states are null.
     */
    @Nullable
    static PullRequestFlag from(@NotNull String state, boolean viewerIsPullRequestAuthor, boolean viewerIsReviewAuthor) {
        return switch (state) {
            case "PENDING" -> viewerIsReviewAuthor ? PullRequestFlag.pending : null;
            case "CHANGES_REQUESTED" -> viewerIsPullRequestAuthor ? PullRequestFlag.changes_requested : null;
            default -> null;
        };
    }
}
