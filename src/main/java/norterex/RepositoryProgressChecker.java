package norterex;

import java.nio.file.Path;

/**
 * Provides a way to signal and react to unfinished git operations in repositories
 * that are being refreshed.
 */
public interface RepositoryProgressChecker {
  /**
   * Called for a repository that may have an unfinished operation.
   *
   * @param path  path to the repository
   *
   * @return      true if the refresh can proceed
   */
  boolean handleRepositoryInProgress (Path path);

  /**
   * Always returns true, so every refresh proceeds regardless of unfinished operations.
   */
  public static final RepositoryProgressChecker ALWAYS_IN_PROGRESS = new RepositoryProgressChecker() {
    public boolean handleRepositoryInProgress(Path path) {
      return true;
    }
  };
}
