package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public interface NodeCacheProvider {
  // the application registers its provider at start
  AtomicReference<NodeCacheProvider> INSTANCE = new AtomicReference<>();

  @NotNull
  static NodeCacheProvider getInstance() {
    // without a registered provider, each repository keeps its commit graph in memory
    INSTANCE.compareAndSet(null, IN_MEMORY);
    return INSTANCE.get();
  }

  /**
   * Keeps one cache per git directory for the life of the process. computeIfAbsent makes
   * concurrent first calls for one directory share a single cache.
   */
  NodeCacheProvider IN_MEMORY = new NodeCacheProvider() {
    private final Map<Path, NodeCache> caches = new ConcurrentHashMap<>();

    @NotNull
    @Override
    public NodeCache getNodeCache(@NotNull RepositoryLayout location) {
      return caches.computeIfAbsent(location.getGitDir(), dir -> new InMemoryCache(dir, location.getObjectFormat(), false));
    }
  };

  @NotNull
  NodeCache getNodeCache(@NotNull RepositoryLayout location);
}
