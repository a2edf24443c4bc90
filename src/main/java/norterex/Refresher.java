package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes what is shown of a repository after its files were changed.
 */
public interface Refresher {
  /**
   * Called with the directory whose files changed.
   */
  void refresh(@NotNull Path directory);
}
