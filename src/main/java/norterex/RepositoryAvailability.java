package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether there is a repository to be read at a directory.
 */
final class RepositoryAvailability {
  private RepositoryAvailability() {
  }

  /**
   * @param requireWorkTree whether a bare repository counts as unavailable
   */
  static boolean isAvailable(@NotNull Path root, boolean requireWorkTree, @NotNull RefreshSettings settings) {
    if (!Files.isDirectory(root) || Repository2.findGitDir(root, settings.getConfig()) == null) {
      return false;
    }
    return !requireWorkTree || !Repository2.isAdminDir(root, settings.getConfig());
  }
}
