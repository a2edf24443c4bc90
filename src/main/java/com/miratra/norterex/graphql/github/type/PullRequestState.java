package com.miratra.norterex.graphql.github.type;

/**
 * The state of a pull request (GitHub GraphQL enum PullRequestState).
 */
public enum PullRequestState {
    CLOSED,
    MERGED,
    OPEN,
    UNKNOWN__;

    public static PullRequestState safeValueOf(String rawValue) {
        for (PullRequestState value : values()) {
            if (value.name().equals(rawValue)) {
                return value;
            }
        }
        return UNKNOWN__;
    }
}
