/*
 * Keeps a per-repository disk cache of subtree merges found in commit messages. updateSubtrees
 * walks from mainline commits not yet known, collects the unknown commits it meets along with
 * their ancestry, parses their messages for subtree markers, stores valid origins and writes the
 * file. getKnownCommits, isEmpty and getEntries read the same cache. Public work is serialized on
 * one lock shared by all instances for the same directory, and openCache requires that lock; it
 * reloads from disk when the UUID file changes or the held cache is no longer up to date.
 */
package norterex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtreeCache implements SubtreeRootCache {
  private static final Logger LOG = LoggerFactory.getLogger("git.subtrees");
  /**
   * Maps each cache directory to the single lock object shared by every instance for that
   * directory.
   */
  private static final Map LOCKS = new HashMap();
  private final Path repoDir;
  private final int interval;
  private final boolean testMode;
  private final ObjectIdFactory refs;
  private final Object lock;
  @Nullable
  private SubtreeOriginCache cache;
  /**
   * Commit ids already handled; replaced with an empty set whenever openCache rebuilds the cache,
   * so it is only usable after openCache has run.
   */
  private Set known;
  private byte[] uuid;
  private long commitCount;

  static SubtreeCache create(Path repoDir, ObjectIdFactory refs) {
    return new SubtreeCache(repoDir, refs);
  }

  private SubtreeCache(Path repoDir, ObjectIdFactory refs) {
    this(repoDir, 1000, false, refs);
  }

  private SubtreeCache(Path repoDir, int interval, boolean testMode, ObjectIdFactory refs) {
    this.repoDir = repoDir;
    this.interval = interval;
    this.testMode = testMode;
    this.refs = refs;
    this.lock = lockFor(this.getDir());
  }

  public void updateSubtrees(@NotNull Set mainline, @NotNull Changes changes, @NotNull CommitVisitor visitor) throws GitException {
    if (!SubtreeOriginCache.enabled) {
      return;
    }

    synchronized(this.lock) {
      try {
        SubtreeOriginCache cache = this.openCache();
        this.known.addAll(cache.getSubtreeSet());
        Set pending = new HashSet();
        mainline.forEach(commitId -> {
          if (!this.known.contains(commitId)) {
            pending.add(commitId);
          }

        });
        if (pending.isEmpty()) {
          this.logInfo("Nothing to do.");
          return;
        }

        Repository2 repo = changes.getRepository();
        List getTree = new ArrayList();
        Counter totalCount = new Counter(0);
        Set select = new HashSet();
        visitor.visit(mainline, (id, order, walker) -> {
          totalCount.increment();
          ObjectId objectId = id;
          // Every commit whose visit order is a multiple of interval, such as 0, 1000 and 2000
          // with the default, becomes a checkpoint in the cache's subtree set.
          if (order % this.interval == 0) {
            select.add(objectId);
          }

          // At the thousandth commit visited, every id still pending is checkpointed as well.
          if (totalCount.get() == 1000) {
            select.addAll(pending);
          }

          // Only a pending commit that is not already known is queued for parsing; its parents
          // become pending so the walk follows its ancestry.
          boolean jointRemoved = pending.remove(objectId) && !this.known.contains(objectId);
          if (jointRemoved) {
            getTree.add(id);
            walker.forEachParent((parent, i, n) -> {
              pending.add(parent);
              return true;
            });
          }

          // The callback returns false once nothing is pending.
          return pending.size() > 0;
        });
        Iterator iterator = select.iterator();

        while(iterator.hasNext()) {
          ObjectId selectedId = (ObjectId)iterator.next();
          this.known.add(selectedId);
          cache.addSubtree(selectedId);
        }

        // All mainline ids join known, so the next call skips them even when no subtree was found.
        this.known.addAll(mainline);
        int found = 0;
        // Commits are parsed in the reverse of the order in which they were visited.
        Collections.reverse(getTree);
        iterator = getTree.iterator();

        while(iterator.hasNext()) {
          ObjectId id = (ObjectId)iterator.next();
          CommitInfo4 commit = repo.getTree(id);
          SubtreeOrigin origin = SubtreeOrigin.parse(commit.getId(), commit.getMessage(), this.refs);
          // found counts only the origins that addSubtree actually stored.
          if (origin != null && addSubtree(origin, repo, cache)) {
            ++found;
          }
        }

        cache.write();
        int processed = getTree.size();
        this.commitCount += (long)processed;
        this.logInfo("Walked " + totalCount.get() + " commits and processed " + processed + " commits and detected " + found + " new subtrees (" + cache.getSubtreeCount() + " processed commits up to)");
      } catch (IOException e) {
        throw new GitException(e);
      }
    }
  }

  /**
   * Gathers every commit id named by a cached origin: its merge, its subtree, and its mainline
   * when present.
   */
  public Set getKnownCommits() throws GitException {
    synchronized(this.lock) {
      Set ids = new HashSet();

      try {
        Iterator iterator = this.openCache().findExistingFile().iterator();

        while(iterator.hasNext()) {
          SubtreeOrigin origin = (SubtreeOrigin)iterator.next();
          ObjectId mainline = origin.getMainline();
          if (mainline != null) {
            ids.add(mainline);
          }

          ids.add(origin.getSubtree());
          ids.add(origin.getMerge());
        }

        return ids;
      } catch (IOException e) {
        throw new GitException(e);
      }
    }
  }

  public boolean isEmpty() throws GitException {
    synchronized(this.lock) {
      try {
        return this.openCache().getSubtreeCount() == 0;
      } catch (IOException e) {
        throw new GitException(e);
      }
    }
  }

  @NotNull
  public Set getEntries() throws GitException {
    synchronized(this.lock) {
      try {
        // Copied into a new set so the caller does not hold the cache's live unmodifiable view.
        return new HashSet(this.openCache().findExistingFile());
      } catch (IOException e) {
        throw new GitException(e);
      }
    }
  }

  Path getDir() {
    return this.testMode ? this.repoDir.resolve("norterex/logcache.test") : this.repoDir.resolve("norterex/logcache");
  }

  /**
   * Must run under the lock. Creates the directory and, if missing, a UUID file of 16 random
   * bytes. A changed UUID forces a reload; otherwise the held cache is reused while isUpToDate
   * holds. If reading fails, the error is logged, the file deleted and an empty cache used.
   */
  private SubtreeOriginCache openCache() throws IOException {
    Assertions.check(Thread.holdsLock(this.lock));
    Path dir = this.getDir();
    Files.createDirectories(dir);
    Path uuidPath = dir.resolve("subtrees.uuid");
    if (!Files.isRegularFile(uuidPath)) {
      UUID uuid = UUID.randomUUID();
      try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(uuidPath))) {
        out.writeLong(uuid.getMostSignificantBits());
        out.writeLong(uuid.getLeastSignificantBits());
      }
    }

    byte[] uuid = Files.readAllBytes(uuidPath);
    boolean uuidChanged = this.uuid != null && !Arrays.equals(uuid, this.uuid);
    if (uuidChanged) {
      this.logDebug("UUID changed, rebuilding cache");
    } else if (this.cache != null && this.cache.isUpToDate()) {
      return this.cache;
    }

    this.cache = new SubtreeOriginCache(dir, this.refs);
    this.uuid = uuid;

    try {
      this.cache.read();
    } catch (IOException e) {
      this.logError(e.getMessage(), e);
      this.cache.delete();
      this.cache = new SubtreeOriginCache(dir, this.refs);
    }

    this.known = new HashSet();
    return this.cache;
  }

  private void logInfo(@NotNull String s) {
    LOG.info("Subtree cache for " + this.repoDir + ": " + s);
  }

  private void logDebug(@NotNull String s) {
    LOG.debug("Subtree cache for " + this.repoDir + ": " + s);
  }

  private void logError(@Nullable String s, @NotNull Throwable t) {
    LOG.error("Subtree cache for " + this.repoDir + ": " + s, t);
  }

  /**
   * Synchronized on the class so that two instances for one directory never create separate locks.
   */
  private static Object lockFor(Path repoDir) {
    synchronized(SubtreeCache.class) {
      return LOCKS.computeIfAbsent(repoDir, path -> new Object());
    }
  }

  /**
   * Returns false when the merge is already cached or when the mainline, if any, or the subtree
   * commit cannot be read; otherwise it stores the origin and returns true.
   */
  private static boolean addSubtree(@NotNull SubtreeOrigin origin, @NotNull Repository2 repo, @NotNull SubtreeOriginCache cache) {
    if (cache.contains(origin)) {
      return false;
    }

    ObjectId mainline = origin.getMainline();
    boolean valid = true;

    try {
      if (mainline != null) {
        repo.readTree(mainline);
      }

      repo.readTree(origin.getSubtree());
    } catch (MissingObjectException e) {
      LOG.debug(e.getMessage());
      valid = false;
    }

    if (!valid) {
      LOG.debug("Subtree entry for merge " + origin.getMerge() + " points to invalid mainline/subtree commit.");
      return false;
    }

    cache.addOrigin(origin);
    return true;
  }
}
