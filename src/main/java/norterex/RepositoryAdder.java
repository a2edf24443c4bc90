/*
 * Adds a repository from a path into an optional group with an optional callback, and loads a
 * group's frame, optionally recursively.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryAdder {
  public void addFromPath(@NotNull Path path, @Nullable WindowType group, @Nullable RepositorySource callback);

  @NotNull
  public BaseRepositoryFrame loadGroup(@Nullable WindowType group, boolean recursive);
}
