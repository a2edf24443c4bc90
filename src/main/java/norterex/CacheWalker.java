package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * CommitGraphAccess calls go to the query. Cache operations go to the NodeCache.
 */
public class CacheWalker implements CommitGraphAccess {

  /** Work on the commit graph that runs while the cache is locked. */
  @FunctionalInterface
  public interface WalkTask {
    void run(@NotNull CacheWalker walker) throws GitException;
  }

  private final NodeCache cache;

  private final CommitQuery target;

  /**
   * Roots passed to the three-argument update. The set only grows for the life of this walker.
   */
  private final Set addedRoots = new HashSet();

  /**
   * The header argument is the query that getHeader returns and that runners and walks use.
   */
  public CacheWalker(@NotNull NodeCache cache, @NotNull CommitQuery header) {

    this.cache = cache;
    this.target = header;
  }

  @Override
  public int countParents(@NotNull Commit3 node) {
    return target.countParents(node);
  }

  @Override
  public void accept(@NotNull Commit3 node, @NotNull CommitData commitData) throws GitException {
    target.accept(node, commitData);
  }

  @NotNull
  public NodeCache getKey() {
    return cache;
  }

  @NotNull
  public CommitQuery getHeader() {
    return target;
  }

  public Path getPath() {
    return cache.getPath();
  }

  /**
   * Update the cache according to the {@link Changes}, unless all given roots were already added.
   *
   * @param collection the roots
   * @param newEntries the changes
   * @param listener the callback that is invoked when a new commit is being read
   * @throws GitException if an I/O error occurs
   */
  public void update(@NotNull Collection collection, @NotNull Changes newEntries, @NotNull ProcessingListener listener) throws GitException {
    // addAll returns false when every root was already present, and also for an empty collection.
    // Both cases skip the cache update.
    if (!addedRoots.addAll(collection)) {
      return;
    }
    cache.update(collection, newEntries, listener);

  }

  /**
   * Update the cache according to the {@link Changes}.
   *
   * @param collection the roots
   * @param newSuccessors the changes
   * @param cancelFlag a flag to interrupt the update
   * @param listener the callback that is invoked when a new commit is being read
   * @return the statistics
   * @throws GitException if an I/O error occurs
   */
  public UpdateResult update(@NotNull Collection collection, @NotNull Changes newSuccessors,  @NotNull BooleanFlag cancelFlag, @NotNull ProcessingListener listener) throws GitException {
    // No deduplication here: every call reaches the cache.
    return cache.update(collection, newSuccessors, cancelFlag, listener);
  }


  @NotNull
  public QueryRunner getRunner() {
    // Each call builds a new runner.
    return createRunner();
  }

  public void runQuery(@NotNull Query query) throws GitException {
    createRunner().runQuery(query);
  }

  public void withGraph(@NotNull Query query) throws GitException {
    runQuery(query);
  }

  public void read(@NotNull Query query) throws GitException {
    runQuery(query);
  }

  @NotNull
  public NodeCache getCache() {
    return cache;
  }

  /**
   * @param task the code to run under exclusion
   * @throws GitException if the runnable throws
   */
  public void runExclusive(@NotNull ThrowingRunnable task) throws GitException {
    cache.runExclusive(task);
  }

  public void runExclusive(@NotNull WalkTask task) throws GitException {
    // The task receives this walker while the cache lock is held.
    cache.runExclusive(() -> task.run(this));
  }

  /** Runs the query while the cache is locked and returns its result. */
  @SuppressWarnings("unchecked")
  public <T> T runExclusive(@NotNull ExclusiveQuery<T> query) throws GitException {
    // A one-element array carries the result out of the lambda, because lambdas can only capture
    // effectively final locals.
    final Object[] result = new Object[1];
    cache.runExclusive(() -> result[0] = query.run(this));
    return (T) result[0];
  }

  @NotNull
  public CommitGraphAccess visitor() {
    return this;
  }

  /**
   * Returns the query runner to use.
   * @return the query runner
   */
  @NotNull
  public QueryRunner createRunner() {
    return cache.createRunner(target);
  }

  /**
   * Walks the given commits returning the walk count.
   *  @param startingPoints the starting points
   * @param processor the processor to use
   * @return the result
   * @throws GitException if an I/O error occurs
   */
  public CommitCounts walk(@NotNull Collection startingPoints, @NotNull CommitProcessor processor) throws GitException {
    return cache.walk(startingPoints, processor, target);
  }

  /**
   * Returns the cache's statistics.
   * @return the statistics
   */
  public CacheStatistics closeBlocks() {
    // Takes the cache lock to build the statistics.
    return cache.getStatistics();
  }
}
