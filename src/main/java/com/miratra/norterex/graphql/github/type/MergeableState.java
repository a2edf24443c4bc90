package com.miratra.norterex.graphql.github.type;

/**
 * Whether a pull request can be merged (GitHub GraphQL enum MergeableState).
 */
public enum MergeableState {
    CONFLICTING,
    MERGEABLE,
    UNKNOWN,
    UNKNOWN__;

    public static MergeableState safeValueOf(String rawValue) {
        for (MergeableState value : values()) {
            if (value.name().equals(rawValue)) {
                return value;
            }
        }
        return UNKNOWN__;
    }
}
