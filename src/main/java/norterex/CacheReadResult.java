/*
 * Outcome of a cache body read, which CacheFile.read logs and then acts on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CacheReadResult {

  final String description;
  /**
   * True logs the read at warning level instead of debug.
   */
  final boolean verbose;
  final IoAction onLoaded;

  public CacheReadResult(@NotNull String description, boolean verbose, @Nullable IoAction onLoaded) {
    this.description = description;
    this.verbose = verbose;
    this.onLoaded = onLoaded;
  }


}
