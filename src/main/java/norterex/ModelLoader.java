package norterex;

/**
 * Loads the pull request model of a hosting provider for a repository.
 */
public interface ModelLoader {
}
