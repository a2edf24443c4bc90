package norterex;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public interface NodeCacheProvider {
  // the application registers its provider at start
  AtomicReference<NodeCacheProvider> INSTANCE = new AtomicReference<>();

  @NotNull
  static NodeCacheProvider getInstance() {
    final NodeCacheProvider provider = INSTANCE.get();
    if (provider == null) {
      throw new IllegalStateException("No node cache provider registered");
    }
    return provider;
  }

  @NotNull
  NodeCache getNodeCache(@NotNull RepositoryLocation2 location);
}
