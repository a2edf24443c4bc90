/*
 * Works out which subtree directories each commit reachable from the start refs lies under. update
 * keeps the subtree merges that the graph contains, along with the graph and the start refs. reset
 * then walks breadth-first from the start refs. Each commit's directory set passes on to its
 * parents, except that a parent recorded as the subtree side of a merge gets that merge's
 * directory. covers keeps its answer for one head and recomputes it when a different head is asked
 * about.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which subtree directories the commits of the net belong to, following the known subtree merges from the start refs.
 */
final class SubtreeWalkCache {
  private final int capacity;
  /**
   * Counts the commits that reset takes off its queue; createFrom carries the count over into the
   * new cache.
   */
  private int processedNodes;
  // subtree merge commit -> (subtree parent -> directory)
  @NotNull
  private Map<Commit3, Map<ObjectId, ContextRef>> merges = Collections.emptyMap();
  /**
   * The result of the last reset. Commits missing from it lie only in the root, so subtreeOf falls
   * back to RefPrefix.ROOT for them.
   */
  @NotNull
  private Map<Commit3, RefPrefix> prefixes = Collections.emptyMap();
  @Nullable
  private CommitGraphQuery graph;
  @Nullable
  private Set startRefs;
  /**
   * The head that covered was computed for, compared by identity. update sets it to null so the
   * next covers call recomputes.
   */
  @Nullable
  private Commit3 coveredFor;
  @NotNull
  private Set<ContextRef> covered = Collections.emptySet();

  private SubtreeWalkCache(int capacity, int processedNodes) {
    this.capacity = capacity;
    this.processedNodes = processedNodes;
  }

  @NotNull
  static SubtreeWalkCache create(int capacity) {
    return new SubtreeWalkCache(capacity, 0);
  }

  /** An empty cache of the same size, which keeps counting the processed nodes. */
  @NotNull
  static SubtreeWalkCache createFrom(@NotNull SubtreeWalkCache cache) {
    return new SubtreeWalkCache(cache.capacity, cache.processedNodes);
  }

  /** Starts a walk from the start refs, taking the subtree merges the graph has. */
  void update(@NotNull CommitGraphQuery graph, @NotNull CacheStatistics statistics, @NotNull SubtreeRootCache roots, @NotNull Set startRefs)
    throws GitException
  {
    final Map<Commit3, Map<ObjectId, ContextRef>> newMerges = new HashMap<>();
    for (Object entry : roots.getEntries()) {
      final SubtreeOrigin origin = (SubtreeOrigin) entry;
      final Commit3 merge = graph.find(origin.getMerge());
      if (merge != null) {
        // One merge commit may join several subtree parents, so each merge maps parent ids to
        // directories. Origins whose merge is not in the graph are dropped.
        newMerges.computeIfAbsent(merge, key -> new HashMap<>()).put(origin.getSubtree(), origin.getPrefix());
      }
    }
    this.merges = newMerges;
    this.graph = graph;
    this.startRefs = startRefs;
    this.coveredFor = null;
  }

  /** Ends the walk: assigns the directories to the commits below subtree merges. */
  void reset() {
    // A reset without an update before it, or a second reset, does nothing, because graph and
    // startRefs are cleared at the end of each reset.
    if (graph == null || startRefs == null) {
      return;
    }

    final Map<Commit3, Set<ContextRef>> dirs = new HashMap<>();
    if (!merges.isEmpty()) {
      final Deque<Commit3> pending = new ArrayDeque<>();
      for (Object id : startRefs) {
        final Commit3 commit = id != null ? graph.find((ObjectId) id) : null;
        // Start commits get the root directory. A commit is queued only when its set actually
        // grows, so no commit is queued again unless new directories reach it, and the walk ends.
        if (commit != null && addAll(dirs, commit, Set.of(ContextRef.ROOT))) {
          pending.add(commit);
        }
      }
      while (!pending.isEmpty()) {
        final Commit3 commit = pending.poll();
        processedNodes++;
        final Map<ObjectId, ContextRef> subtreeParents = merges.getOrDefault(commit, Map.of());
        final Set<ContextRef> own = dirs.get(commit);
        for (Commit3 parent : commit.getParents()) {
          final ContextRef dir = subtreeParents.get(parent.getId());
          // Example: merge M has parents P1 (mainline) and P2, mapped to "lib". P1 inherits M's
          // set, such as {ROOT}, while P2 gets {lib}, which then spreads to P2's ancestors.
          if (addAll(dirs, parent, dir != null ? Set.of(dir) : own)) {
            pending.add(parent);
          }
        }
      }
    }

    final Map<Commit3, RefPrefix> result = new HashMap<>(Math.min(capacity, dirs.size()));
    dirs.forEach((commit, set) -> {
      // Commits whose set is exactly {ROOT} are left out, so the map holds only commits that lie
      // in a subtree.
      if (!set.equals(Set.of(ContextRef.ROOT))) {
        result.put(commit, new RefPrefix(set));
      }
    });
    prefixes = result;
    graph = null;
    startRefs = null;
  }

  @NotNull
  RefPrefix subtreeOf(@NotNull Commit3 commit) {
    return prefixes.getOrDefault(commit, RefPrefix.ROOT);
  }

  /** The distinct directory sets of the commits of subtrees. */
  @NotNull
  Set<RefPrefix> getPrefixFilters() {
    return new HashSet<>(prefixes.values());
  }

  /** Whether a subtree merge for the directory is an ancestor of (or is) the head. */
  boolean covers(@NotNull Commit3 head, @NotNull ContextRef prefix) {
    if (coveredFor != head) {
      final Set<ContextRef> result = new HashSet<>();
      final Set<Commit3> seen = new HashSet<>();
      final Deque<Commit3> pending = new ArrayDeque<>();
      pending.add(head);
      seen.add(head);
      // The walk stops early once the number of directories found reaches the number of known
      // merge commits. The seen set keeps each ancestor from being queued twice.
      while (!pending.isEmpty() && result.size() < merges.size()) {
        final Commit3 commit = pending.poll();
        result.addAll(merges.getOrDefault(commit, Map.of()).values());
        for (Commit3 parent : commit.getParents()) {
          if (seen.add(parent)) {
            pending.add(parent);
          }
        }
      }
      coveredFor = head;
      covered = result;
    }
    return covered.contains(prefix);
  }

  /**
   * The number of commits that have a non-root prefix.
   */
  int allocatedCells() {
    return prefixes.size();
  }

  int processedNodes() {
    return processedNodes;
  }

  private static boolean addAll(@NotNull Map<Commit3, Set<ContextRef>> dirs, @NotNull Commit3 commit, @NotNull Set<ContextRef> add) {
    final Set<ContextRef> set = dirs.computeIfAbsent(commit, key -> new HashSet<>());
    // Returns true only when the commit gained a directory; this result decides whether reset
    // queues the commit.
    return set.addAll(add);
  }
}
