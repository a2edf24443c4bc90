/*
 * Lets callers read a path that may be null and set a non-null one.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PathHolder {
  @Nullable
  public Path getPath();

  public void setPath(@NotNull Path path);
}
