/*
 * Works out, for each local branch whose upstream resolves, how many commits it has that the
 * upstream lacks, and the reverse. The static compute first drops cached states of invalidated
 * commits from the holder. Then, for each branch, it looks up a cached state by the pair of local
 * and upstream ids, and only on a miss walks both ancestries through the node cache found for
 * gitDir. The holder is state shared across calls, so its invalidation must come first.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes how far the local branches are ahead of and behind their upstreams, by walking the repository's node cache.
 */
final class TrackingContext {
    /**
     * Caches states keyed by the pair of local and upstream commit ids, so a pair whose ids have
     * not moved is not walked again.
     */
    @NotNull
    private final TrackingStateHolder holder;
    /**
     * Used only to find the node cache for this repository on each walk.
     */
    @NotNull
    private final Path gitDir;

    TrackingContext(@NotNull TrackingStateHolder holder, @NotNull Path gitDir) {
        this.holder = holder;
        this.gitDir = gitDir;
    }

    /** The tracking state of each local branch with an upstream; known states of {@code invalidated} commits are computed again. */
    @NotNull
    static Map<Branch, RepoStatus> compute(@NotNull RepoRefState state, @NotNull Set<ObjectId> invalidated, @NotNull TrackingContext context)
        throws GitException {
        // Runs before any lookup so that a state stored for an invalidated commit cannot be
        // returned by get below.
        context.holder.invalidate(invalidated);
        final Map<Branch, RepoStatus> result = new HashMap<>();
        for (Branch branch : (Set<Branch>) state.getRefNames()) {
            if (!branch.isLocal()) {
                continue;
            }
            final RefEntry entry = state.getRefData(branch);
            final Branch upstream = entry != null ? entry.getUpstream() : null;
            final ObjectId localId = idOf(state, branch);
            final ObjectId upstreamId = upstream != null ? idOf(state, upstream) : null;
            // Branches with no upstream, or whose own or upstream id does not resolve, are left
            // out of the result instead of mapping to a state.
            if (localId == null || upstreamId == null) {
                continue;
            }
            RepoStatus status = context.holder.get(localId, upstreamId);
            if (status == null) {
                final Set<ObjectId> local = context.ancestors(localId);
                final Set<ObjectId> remote = context.ancestors(upstreamId);
                // Set differences: local ancestors {A, B, C} and upstream ancestors {A, D} give
                // ahead 2 and behind 1.
                final int ahead = (int) local.stream().filter(id -> !remote.contains(id)).count();
                final int behind = (int) remote.stream().filter(id -> !local.contains(id)).count();
                status = new RepoStatus(ahead, behind, upstream);
                context.holder.put(localId, upstreamId, status);
            }
            // The cache key holds only ids, so a state stored for another branch with the same two
            // ids can carry that branch's upstream; rebuilding it with this branch's upstream
            // keeps each branch on its own.
            result.put(branch, new RepoStatus(status.getAhead(), status.getBehind(), upstream));
        }
        return result;
    }

    @Nullable
    private static ObjectId idOf(@NotNull RepoRefState state, @NotNull Branch branch) {
        return state.objectIdOf(branch);
    }

    @NotNull
    private Set<ObjectId> ancestors(@NotNull ObjectId start) throws GitException {
        // The cache is fetched on each walk rather than kept in a field.
        final NodeCache cache = CacheRegistry.getInstance().getNodeCache(CacheRegistry.keyOf(gitDir));
        final CacheWalker walker = new CacheWalker(cache, CommitQuery.of(Set.of()));
        final Set<ObjectId> result = new HashSet<>();
        // Each node the walk visits from start adds its id, so the set holds the commits the
        // walker yields from there.
        walker.walk(List.of(start), (node, visitor) -> result.add(node.getId()));
        return result;
    }
}
