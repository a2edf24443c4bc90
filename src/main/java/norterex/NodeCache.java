package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for the in-memory and the persistent node cache implementations.
 */
public abstract class NodeCache {

  /**
   * Caches repository paths to lock objects for cache instances at these paths.
   */
  private static final Map cacheByPath = new HashMap();

  protected static final Logger log = LoggerFactory.getLogger("git.node.cache");

  /**
   * Evaluated once at class initialization, so later property changes do not affect openCache.
   */
  public static final boolean useCommitGraph = new CommitGraphProp().getValue();

  /**
   * Size limit for verification, set by {@link #init}.
   */
  @Nullable
  private static Integer verifySizeLimit = null;

  /**
   * Throws until init installs another handler. Applies to all caches.
   */
  private static WalkOnlyRootsHandler walkOnlyRootsHandler = WalkOnlyRootsHandler.throwing;

  /**
   * The cache storage.
   */
  @NotNull
  private final CacheStorage storage;

  private final Path path;
  private final Object lock;

  @NotNull
  private final ObjectIdFactory idFactory;

  private final ObjectId debugNode;

  /**
   * Ids seen by walks plus roots added by updates. checkSeen requires starting points to be in
   * here.
   */
  private Set seenRoots = new HashSet();

  protected NodeCache(@NotNull CacheStorage storage, @NotNull Path path, @NotNull ObjectIdFactory idFactory) {
    this.storage = storage;
    this.path = path;
    // Every NodeCache with an equal path shares this lock, so in-memory and persistent caches for
    // one path exclude each other.
    this.lock = lockFor(path);
    this.idFactory = idFactory;
    this.debugNode = findDebugNode();
  }

  @Override
  protected final void finalize() throws Throwable {
    super.finalize();
    log.debug("Finalizing node cache " + DebugFlags.identity(this));
  }

  /**
   * Initializes the cache system.
   *
   * @param verifySizeLimit
   *     the size limit for verification, may be {@code null}
   */
  public static void init(@Nullable Integer verifySizeLimit, @NotNull WalkOnlyRootsHandler walkOnlyRootsAssertionHandler) {
    log.info("init: verifySizeLimit=" + verifySizeLimit + ";walkOnlyRootsAssertionHandler=" + walkOnlyRootsAssertionHandler.name);
    NodeCache.verifySizeLimit = verifySizeLimit;
    NodeCache.walkOnlyRootsHandler = walkOnlyRootsAssertionHandler;
  }

  /**
   * On false the installed handler decides: the throwing handler rethrows, the silent one ignores
   * it.
   */
  public static void requireWalkOnlyRoots(boolean condition) {
    if (!condition) {
      walkOnlyRootsHandler.handle(new ClosedException("node-cache-walk-only-roots"));
    }
  }

  @Nullable
  static Integer getVerifySizeLimit() {
    return verifySizeLimit;
  }

  /**
   * Opens a repository's cache.
   *
   * @param cachePath
   *     the cache path
   */
  static NodeCache openCache(Path cachePath, ObjectIdFactory idFactory) {
    return openCacheWith(cachePath, useCommitGraph, false, idFactory);
  }

  /**
   * Opens a repository's cache.
   *
   * @param cachePath
   *     the cache path
   * @param useCommitGraph
   *     if true, use the "commit-graph" format for commit graph data
   * @param firstStartUp
   *     passed on to the in-memory cache
   */
  static NodeCache openCacheWith(Path cachePath, boolean useCommitGraph, boolean firstStartUp, ObjectIdFactory idFactory) {
    NodeCache cache;
    // Persistent only when the flag is set and the path is supported. firstStartUp reaches only
    // the in-memory cache.
    if (useCommitGraph && PersistentCache.supports(cachePath, idFactory)) {
      cache = new PersistentCache(cachePath, idFactory);
    } else {
      cache = new InMemoryCache(cachePath, idFactory, firstStartUp);
    }
    return cache;
  }

  /**
   * Creates a query runner for this cache's header.
   *
   * @return query runner function
   */
  @NotNull
  public final QueryRunner createRunner(@NotNull CommitQuery header) {
    // The lock is taken when the runner runs, not when it is created.
    return (refresh) -> {
      synchronized (lock) {
        try {
          fillCache(header, refresh);
        } catch (IOException e) {
          throw new GitException(e);
        }
      }
    };
  }

  protected abstract void fillCache(CommitQuery header, Query refresh) throws IOException, GitException;

  /**
   * Runs a callback that needs to be run isolated from other operations on this cache.
   *
   * @param operation the code to run under exclusion
   * @throws GitException if the runnable throws
   */
  public void runExclusive(ThrowingRunnable operation) throws GitException {
    // Java monitors are reentrant, so nested runExclusive calls on the same thread do not block.
    synchronized (lock) {
      operation.run();
    }
  }

  /**
   * Returns the path where this cache lives.
   */
  public final Path getPath() {
    return path;
  }

  /**
   * Verifies the cache integrity.
   *
   * @return {@code false} if a problem has been detected
   * @throws GitException
   *     if an I/O error occurs
   */
  public final boolean isValid() throws GitException {
    synchronized (lock) {
      try {
        return verify();
      } catch (IOException e) {
        throw new GitException(e);
      }
    }
  }

  protected abstract boolean verify() throws IOException;

  /**
   * Returns the number of entries in the cache.
   */
  public final int getEntryCount() {
    synchronized (lock) {
      return countEntries();
    }
  }

  protected abstract int countEntries();

  /**
   * Returns statistic information about this cache.
   */
  public final CacheStatistics getStatistics() {
    synchronized (lock) {
      return createStatistics();
    }
  }

  @NotNull
  protected abstract CacheStatistics createStatistics();

  /**
   * Walk the cache, reading data from the given roots.
   *
   * @param startingPoints
   *     the starting points
   * @param processor
   *     the processor to use
   * @param header
   *     the header query
   * @return the walk counts
   * @throws GitException
   *     if the walk fails
   */
  public final CommitCounts walk(@NotNull Collection startingPoints, @NotNull CommitProcessor processor, @NotNull CommitQuery header) throws GitException {
    synchronized (lock) {
      // The id is recorded before the processor runs, so it stays seen even if the processor
      // throws.
      return walkRoots(startingPoints, (node, visitor) -> {
        seenRoots.add(node.getId());
        return processor.process(node, visitor);
      }, header);
    }
  }

  /**
   * Update the cache with novelties according to the given changes and returns statistics about the update.
   *
   * @param newEntries      the new entries
   * @param discardedNodes  the discarded nodes
   * @param listener the callback that is invoked when a new commit is being read
   * @return the statistics
   * @throws GitException if an I/O error occurs
   */
  public final UpdateResult update(@NotNull Collection newEntries, @NotNull Changes discardedNodes, @NotNull ProcessingListener listener) throws GitException {
    return update(newEntries, discardedNodes, new BooleanFlag(), listener);
  }

  /**
   * Update the cache with novelties according to the given changes and returns statistics about the update.
   *
   * @param newEntries    the new entries
   * @param discardedNodes
   *                      the discarded nodes
   * @param cancelFlag
   *                      a flag to interrupt the update
   * @param listener
   *                      the callback that is invoked when a new commit is being read
   * @return the statistics
   * @throws GitException if an I/O error occurs
   */
  public final UpdateResult update(@NotNull Collection newEntries, @NotNull Changes discardedNodes, @NotNull BooleanFlag cancelFlag, @NotNull ProcessingListener listener) throws GitException {
    if (log.isDebugEnabled()) {
      // Logged before taking the lock, so it may appear while another thread still holds it.
      logDebug("Starting update");
    }

    UpdateResult result;
    synchronized (lock) {
      long updateStartTime = System.currentTimeMillis();

      result = updateCache(newEntries, discardedNodes, cancelFlag, listener, log.isDebugEnabled());

      // Roots added by the update join seenRoots, so checkSeen accepts them in later walks.
      seenRoots = Lists.union(seenRoots, result.addedRoots);

      long updateEndTime = System.currentTimeMillis();

      // Info level only when new roots were added. Otherwise the up-to-date case logs at debug.
      if (result.newRootCount > 0) {
        long updateDuration = updateEndTime - updateStartTime;
        logInfo("Update for " + result.newRootCount + " new roots took " + updateDuration + "ms: " + result.getParsedCount() + " commits parsed, " + result.getCommitsProcessed() + " commits processed");
      } else {
        long idleDuration = System.currentTimeMillis() - updateStartTime;
        log.debug("  ... everything up-to-date (took " + idleDuration + "ms)");
      }
    }

    return result;
  }

  @NotNull
  protected abstract UpdateResult updateCache(@NotNull Collection newEntries, @NotNull Changes discardedNodes, @NotNull BooleanFlag cancelFlag, @NotNull ProcessingListener listener, boolean isDebugEnabled) throws GitException;

  @NotNull
  protected abstract CommitCounts walkRoots(@NotNull Collection startingPoints, @NotNull CommitProcessor processor, @NotNull CommitQuery header) throws GitException;

  /**
   * Logs a message using the NorteRex logger.
   *
   * @param info
   *     the info message to report
   */
  protected final void logDebug(@NotNull String info) {
    log.debug(describe(info));
  }

  protected final void logInfo(@NotNull String info) {
    log.info(describe(info));
  }

  protected final void logWarning(@NotNull String info) {
    log.warn(describe(info));
  }

  protected final void logError(@Nullable String info, @NotNull Throwable throwable) {
    log.error(describe(info), throwable);
  }

  /**
   * Asserts that this cache's lock is held by the current thread.
   */
  protected final void assertLockHeld() {
    // holdsLock checks the current thread only. Another thread holding the lock does not satisfy
    // it.
    Assertions.isTrue(Thread.holdsLock(lock));
  }

  @NotNull
  public final CacheStorage getStorage() {
    return storage;
  }

  /**
   * Each unseen root is reported separately: the silent handler continues, the throwing one stops
   * at the first.
   */
  protected final void checkSeen(@NotNull Collection startingPoints) {
    for (ObjectId sha1 : (Collection<ObjectId>) startingPoints) {
      requireWalkOnlyRoots(seenRoots.contains(sha1));
    }
  }

  @Nullable
  protected final ObjectId getDebugNode() {
    return debugNode;
  }
  @Nullable
  private ObjectId findDebugNode() {
    // When the setting is absent, there is no debug node.
    String debugNode = LicenseSettings.getString("core.node.debugNode", (String) null);
    return debugNode != null ? idFactory.fromString(debugNode) : null;
  }

  private @NotNull String describe(@Nullable String info) {
    // Example: path /r, storage DB, info "x" gives "Node cache for /r [db]: x". A null info drops
    // the suffix.
    return "Node cache for " + path + " [" + storage + "]" + (info != null ? ": " + info : "");
  }
  private static Object lockFor(Path path) {
    // The class monitor guards the shared HashMap. Entries are never removed, and paths are
    // matched by Path.equals.
    synchronized (NodeCache.class) {
      return cacheByPath.computeIfAbsent(path, (ignored) -> new Object());
    }
  }
}
