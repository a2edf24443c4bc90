package com.miratra.norterex.graphql.github.type;

/**
 * The action a submitted review takes (GitHub GraphQL enum PullRequestReviewEvent).
 */
public enum PullRequestReviewEvent {
    APPROVE,
    COMMENT,
    DISMISS,
    REQUEST_CHANGES,
    UNKNOWN__;

    public static PullRequestReviewEvent safeValueOf(String rawValue) {
        for (PullRequestReviewEvent value : values()) {
            if (value.name().equals(rawValue)) {
                return value;
            }
        }
        return UNKNOWN__;
    }
}
