package norterex;

public final class PullRequestSummary {
}
