package norterex;

public enum PullRequestState3
{
    open,
    closed,
    merged,
    unknown__
}
