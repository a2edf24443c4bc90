/*
 * Pairs a file system Path with a GraphWorkingStatus, both declared non-null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface WorkingFile {
  @NotNull
  Path getPath();

  @NotNull
  GraphWorkingStatus getStatus();
}
