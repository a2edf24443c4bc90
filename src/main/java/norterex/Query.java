package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the commit graph of a cache while the cache is locked for it.
 */
@FunctionalInterface
public interface Query {
    void run(@NotNull CommitGraphQuery query) throws GitException;
}
