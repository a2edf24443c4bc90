package com.miratra.norterex.graphql.github.type;

/**
 * How a pull request is merged (GitHub GraphQL enum PullRequestMergeMethod).
 */
public enum PullRequestMergeMethod {
    MERGE,
    REBASE,
    SQUASH,
    UNKNOWN__;

    public static PullRequestMergeMethod safeValueOf(String rawValue) {
        for (PullRequestMergeMethod value : values()) {
            if (value.name().equals(rawValue)) {
                return value;
            }
        }
        return UNKNOWN__;
    }
}
