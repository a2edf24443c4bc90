package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether a Git operation is at work in the repository at a directory, so that a refresh may have to wait for it.
 */
final class RepositoryAvailability {
  private RepositoryAvailability() {
  }

  /**
   * @param requireWorkTree whether only an operation on a work tree counts, not one in a bare repository
   */
  static boolean isAvailable(@NotNull Path root, boolean requireWorkTree, @NotNull RefreshSettings settings) {
    final Path gitDir = Files.isDirectory(root) ? Repository2.findGitDir(root, settings.getConfig()) : null;
    if (gitDir == null || requireWorkTree && Repository2.isAdminDir(root, settings.getConfig())) {
      return false;
    }
    return Files.exists(gitDir.resolve("index.lock"));
  }
}
