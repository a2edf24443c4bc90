package norterex;

/**
 * What a pull request model computed from the pull requests of its repositories, e.g. the tree of their versions.
 */
public interface PullRequestResult {
}
