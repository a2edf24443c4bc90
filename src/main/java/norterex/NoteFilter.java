package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoteFilter implements AcceptFilter {

  @Override
  public boolean accept(@NotNull Repository3 repo) throws ConfigException2, RefException {
    return accept(repo.getBranch(), repo.getConfig(), repo.getUserConfig());
  }

  @Override
  public boolean accept(@Nullable Branch branch, @Nullable Config config, Config2 userConfig) {
    if (config == null || branch == null)
      return false;
    BranchPrefixes prefixes = BranchPrefixes.fromConfig(config);
    if (prefixes == null)
      return false;
    return prefixes.isRelease(branch) || prefixes.isHotfix(branch);
  }
}
