/*
 * Supplies a commit net builder for each repository ref model and can rebuild that net. update
 * looks up the net, makes a fresh walker from the registry's node cache for the repository's key,
 * and updates the net with the state's refs and the subtree cache for the same key.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitNetProvider {
    @Nullable
    CommitNetBuilder getCommitNet(@NotNull RepoRef component);

    /**
     * Has no net for any component, so update returns immediately.
     */
    CommitNetProvider EMPTY = (component) -> {
        return null;
    };

    /** Brings the commit net of the state's repository up to its refs; unless {@code refreshCache}, an existing net is kept. */
    default void update(@NotNull RefreshState state, @NotNull PooledRepository repository, boolean refreshCache, boolean includeExtraRefs)
        throws GitException {
        final CommitNetBuilder net = getCommitNet(state.model);
        if (net == null || (!refreshCache && net.hasNet())) {
            return;
        }
        final Repository2 repo = repository.getRepository();
        final RepositoryKey key = CacheRegistry.keyOf(repo);
        // The walker is built with a query made from the state's selected ids.
        final CacheWalker walker = net.newNet(CacheRegistry.getInstance().getNodeCache(key), CommitQuery.forIds(state.query.getSelectedIds()));
        net.update(state.refState, Collections.emptySet(), includeExtraRefs, walker, () -> repo,
                   CacheRegistry.getInstance().getSubtreeCache(key), ProcessingListener.NOOP, ProgressReporter.NONE);
    }
}
