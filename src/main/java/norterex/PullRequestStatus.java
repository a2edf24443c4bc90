package norterex;

public enum PullRequestStatus
{
    open,
    closed,
    merged,
    /**
     * unknown__ also counts as stale, as every value but open does.
     */
    unknown__;

    /** Whether the pull request is no longer open, so that what was fetched for it is outdated. */
    public boolean isStale() {
        return this != open;
    }
}
