package norterex;

/**
 * What a {@link RepositoryService} read from the repository it opened, e.g. the blame of a file.
 */
public interface RepoSession {
}
