package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeCacheProvider {
  @NotNull
  NodeCache getNodeCache(@NotNull RepositoryLocation2 location);
}
