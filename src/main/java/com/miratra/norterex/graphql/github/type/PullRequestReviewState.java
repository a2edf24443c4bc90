package com.miratra.norterex.graphql.github.type;

/**
 * The state of a pull request review (GitHub GraphQL enum PullRequestReviewState).
 */
public enum PullRequestReviewState {
    APPROVED,
    CHANGES_REQUESTED,
    COMMENTED,
    DISMISSED,
    PENDING,
    UNKNOWN__;

    public static PullRequestReviewState safeValueOf(String rawValue) {
        for (PullRequestReviewState value : values()) {
            if (value.name().equals(rawValue)) {
                return value;
            }
        }
        return UNKNOWN__;
    }
}
