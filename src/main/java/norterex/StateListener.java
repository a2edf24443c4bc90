/*
 * Receives a repository model and whether the update should notify.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface StateListener {
  void accept(@NotNull RepositoryModel model, boolean updateNotify);
}
