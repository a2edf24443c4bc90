package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides by the current branch and the configuration whether a repository is accepted.
 */
interface AcceptFilter {
  boolean accept(@NotNull PooledRepository repo) throws ConfigFileException, RefException;

  /**
   * Works on values already read; branch and config may both be null.
   */
  boolean accept(@Nullable Branch branch, @Nullable Config config, GitConfigLocations userConfig);
}
