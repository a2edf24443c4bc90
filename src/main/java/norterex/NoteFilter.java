/*
 * Accepts a repository only when its current branch is a release or hotfix branch under the
 * prefixes read from its config. A missing branch, config or prefix set rejects it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoteFilter implements AcceptFilter {

  @Override
  public boolean accept(@NotNull PooledRepository repo) throws ConfigFileException, RefException {
    // Reads branch, config and user config from the handle and applies the same test as the
    // overload below.
    return accept(repo.getBranch(), repo.getConfig(), repo.getUserConfig());
  }

  @Override
  public boolean accept(@Nullable Branch branch, @Nullable Config config, GitConfigLocations userConfig) {
    if (config == null || branch == null)
      return false;
    BranchPrefixes prefixes = BranchPrefixes.fromConfig(config);
    if (prefixes == null)
      return false;
    return prefixes.isRelease(branch) || prefixes.isHotfix(branch);
  }
}
