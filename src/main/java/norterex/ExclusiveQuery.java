package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A query on a commit graph that runs while its cache is locked and gives a result.
 */
@FunctionalInterface
public interface ExclusiveQuery<T> {
  T run(@NotNull CacheWalker walker) throws GitException;
}
