package norterex;

/**
 * The review state of a repository: the pull requests that its branches take part in, with their comments.
 */
public final class ReviewThread {
}
