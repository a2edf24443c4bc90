package norterex;

/**
 * A review state of a pull request that concerns the current user.
 */
public enum PullRequestFlag {
    pending,
    changes_requested
}
