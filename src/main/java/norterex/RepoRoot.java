package norterex;

/**
 * The repository that a repository model has been opened on, identified by its root.
 */
public interface RepoRoot extends RepoRef {
}
