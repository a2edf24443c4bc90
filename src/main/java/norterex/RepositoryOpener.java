/*
 * Operations for loading and creating groups and for adding or moving repositories into frames.
 * Two static helpers sit on top: one opens a path through a WindowManager with the flag false, the
 * other loads a group recursively.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryOpener {
  @NotNull
  BaseRepositoryFrame loadGroup(@Nullable WindowType group, boolean recursive);

  void createGroup(@Nullable String name);

  void moveRepositories(@NotNull Set repositories, @Nullable BaseRepositoryFrame frame, WindowType group, boolean addToWorkspace, boolean showProgressDialog);

  @NotNull
  BaseRepositoryFrame addRepository(@NotNull FileStatus repository, @Nullable BaseRepositoryFrame frame, boolean activate, boolean showProgressDialog);

  void moveRepository(@NotNull FileStatus repository, @Nullable BaseRepositoryFrame frame, WindowType group);

  static void open(@NotNull WindowManager windowManager, @Nullable String path) {
    windowManager.openRepository(path, false);
  }

  /**
   * A null opener throws IllegalArgumentException before loadGroup runs. The returned frame is
   * discarded.
   */
  static void loadGroupRecursive(@NotNull RepositoryOpener repositoryOpener, @Nullable WindowType group) {
    if (repositoryOpener == null) {
      RepositoryOpener.reportNull(0);
    }
    repositoryOpener.loadGroup(group, true);
  }

  /**
   * Always reports argument 0, whatever n is.
   */
  private static void reportNull(int n) {
    String string = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(string);
  }
}
