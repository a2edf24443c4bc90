package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * What a refresh needs to find the Git directories of its repositories.
 */
public interface RefreshSettings {
  /** The directory at which the search for a Git directory above a working tree stops. */
  @NotNull
  Path getConfig();
}
