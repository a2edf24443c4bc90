package norterex;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves the root of a commit's history from the node cache: the commit its first-parent line ends with.
 */
public final class RootResolver {
    @NotNull
    private final NodeCache cache;

    public RootResolver(@NotNull NodeCache cache) {
        this.cache = cache;
    }

    /** The root commit, null if the commit is not in the cache or the resolution was cancelled. */
    @Nullable
    public ObjectId resolve(@NotNull ObjectPath path, @NotNull Repository2 repository, @NotNull ResolveOptions options) throws GitException {
        final ObjectId start = path.getId();
        final ObjectId[] root = new ObjectId[1];
        new CacheWalker(cache, CommitQuery.forRepository(repository)).read(graph -> {
            Commit3 node = graph.lookup(start);
            while (node != null && !node.isMissing() && !options.getCancelToken().isCancelled()) {
                root[0] = node.getId();
                final Commit3[] parents = node.getParents();
                node = parents.length > 0 ? parents[0] : null;
            }
        });
        return options.getCancelToken().isCancelled() ? null : root[0];
    }
}
