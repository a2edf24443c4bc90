package com.miratra.norterex.graphql.github.type;

/**
 * Whether a review comment is still pending or submitted (GitHub GraphQL enum PullRequestReviewCommentState).
 */
public enum PullRequestReviewCommentState {
    PENDING,
    SUBMITTED,
    UNKNOWN__;

    public static PullRequestReviewCommentState safeValueOf(String rawValue) {
        for (PullRequestReviewCommentState value : values()) {
            if (value.name().equals(rawValue)) {
                return value;
            }
        }
        return UNKNOWN__;
    }
}
