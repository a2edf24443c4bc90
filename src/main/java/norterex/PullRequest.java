package norterex;

/**
 * A pull request of a review thread, with the commits it pointed to over time.
 */
public interface PullRequest {
    boolean isClosed();
}
