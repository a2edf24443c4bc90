package norterex;

public final class PullRequest2 {
}
