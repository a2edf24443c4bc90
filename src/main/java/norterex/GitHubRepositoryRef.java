/*
 * Pairs a repository's settings with its clone URLs in two final public fields; only the package
 * or subclasses can construct one.
 */
package norterex;

public class GitHubRepositoryRef {
    public final RepoSettings repository;
    public final CloneUrls account;

    protected GitHubRepositoryRef(RepoSettings repository, CloneUrls account) {
        this.repository = repository;
        this.account = account;
    }
}
