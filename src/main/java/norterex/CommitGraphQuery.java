package norterex;

import java.math.BigInteger;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read access to the commit graph of a cache while the cache is locked for a query.
 */
public interface CommitGraphQuery {
    /** The commit of the graph with the id, null if the graph does not have it. */
    @Nullable
    Commit3 find(@NotNull ObjectId id);

    /**
     * Same as find: null for an id the graph does not have.
     */
    @Nullable
    default Commit3 lookup(@NotNull ObjectId id) {
        return find(id);
    }

    /** All commits of the graph. */
    @NotNull
    Collection<Commit3> getCommits();

    @NotNull
    CommitGraphAccess getGraph();

    /**
     * Returns the same access as getGraph, and so does getWalker.
     */
    @NotNull
    default CommitGraphAccess verify() {
        return getGraph();
    }

    /** Walks the parents of the commits of the graph. */
    @NotNull
    default CommitGraphAccess getWalker() {
        return getGraph();
    }

    /** Identifies the state of the refs the graph was loaded for; it changes whenever the graph does. */
    @Nullable
    BigInteger getHeadSignature();

    @NotNull
    CacheStatistics getStatistics();
}
