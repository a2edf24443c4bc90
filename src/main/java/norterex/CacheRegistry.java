package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The node caches and subtree caches of the repositories, one of each per git directory, shared by all logs.
 */
final class CacheRegistry {
    private static final CacheRegistry INSTANCE = new CacheRegistry();

    private final Map<String, NodeCache> nodeCaches = new HashMap<>();
    private final Map<String, SubtreeCache> subtreeCaches = new HashMap<>();

    private CacheRegistry() {
    }

    @NotNull
    static CacheRegistry getInstance() {
        return INSTANCE;
    }

    /** The key of the caches of the git directory. */
    @NotNull
    static RepositoryKey keyOf(@NotNull Path gitDir) {
        final String key = gitDir.toAbsolutePath().normalize().toString();
        return () -> key;
    }

    @NotNull
    static RepositoryKey keyOf(@NotNull Repository2 repository) {
        return keyOf(repository.getAdminDir());
    }

    @NotNull
    synchronized NodeCache getNodeCache(@NotNull RepositoryKey key) {
        return nodeCaches.computeIfAbsent(key.getKey(), dir -> NodeCache.openCache(Paths.get(dir).resolve("norterex"), ObjectIdFactory.SHA1));
    }

    /** Drops the caches of the git directory; they are read anew when next asked for. */
    synchronized void clear(@NotNull RepositoryKey key) {
        nodeCaches.remove(key.getKey());
        subtreeCaches.remove(key.getKey());
    }

    @NotNull
    synchronized SubtreeCache getSubtreeCache(@NotNull RepositoryKey key) {
        return subtreeCaches.computeIfAbsent(key.getKey(), dir -> SubtreeCache.create(Paths.get(dir), ObjectIdFactory.SHA1));
    }
}
