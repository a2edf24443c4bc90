package norterex;

/**
 * the hosting sites store as the GitLab providers and the refresh see it.
 */
public interface RepositoryStore extends RepoStore {
}
