package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository as a refresh job has read it.
 */
public interface RefreshEntry extends Model {
  /** The path of the repository relative to the root of the job. */
  @NotNull
  ContextRef getFilePath();
}
