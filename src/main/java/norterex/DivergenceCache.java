/*
 * Keeps ahead and behind counts for pairs of local and upstream commits, found by walking the
 * commit graph. update only stores the pairs and the graph. reset does the counting and then
 * forgets both, so the counts change only when reset follows update. Counts for pairs missing from
 * the latest list are dropped. processedNodes adds up over every walk and carries over into a
 * cache made by createFrom.
 */
package norterex;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How many commits local branches are ahead of and behind their upstreams, counted on the commit net.
 */
final class DivergenceCache {
  private static final int LEFT = 1;
  private static final int RIGHT = 2;
  private static final int BOTH = LEFT | RIGHT;
  /**
   * Because the comparator is reversed, the queue polls the highest generation first, and ties go
   * to the later commit time.
   */
  private static final Comparator<Commit3> NEWEST_FIRST =
    Comparator.comparingInt(Commit3::getGeneration).thenComparingLong(Commit3::getCommitTime).reversed();

  /**
   * Used only as the initial size of the map, not as a limit.
   */
  private final int capacity;
  private int processedNodes;
  @NotNull
  private final Map<ApiPair, DivergenceCounts> counts;
  @Nullable
  private List pairs;
  @Nullable
  private CommitGraphQuery graph;

  private DivergenceCache(int capacity, int processedNodes) {
    this.capacity = capacity;
    this.processedNodes = processedNodes;
    this.counts = new HashMap<>(capacity);
  }

  @NotNull
  static DivergenceCache create(int capacity) {
    return new DivergenceCache(capacity, 0);
  }

  /** An empty cache of the same size, which keeps counting the processed nodes. */
  @NotNull
  static DivergenceCache createFrom(@NotNull DivergenceCache cache) {
    return new DivergenceCache(cache.capacity, cache.processedNodes);
  }

  /** Starts counting for the given pairs of branch and upstream commit. */
  void update(@NotNull List pairs, @NotNull CommitGraphQuery graph, @NotNull CacheStatistics statistics) {
    this.pairs = pairs;
    this.graph = graph;
  }

  /** Ends the walk: counts the divergence of each pair. */
  void reset() {
    if (pairs == null || graph == null) {
      return;
    }

    // Drops the counts of pairs that are no longer listed; a pair whose commit the graph lacks
    // loses its entry below.
    counts.keySet().retainAll(new HashSet<>(pairs));
    for (Object item : pairs) {
      final ApiPair<ObjectId, ObjectId> pair = (ApiPair<ObjectId, ObjectId>) item;
      final Commit3 local = graph.find(pair.first);
      final Commit3 upstream = graph.find(pair.second);
      if (local != null && upstream != null) {
        counts.put(pair, count(local, upstream));
      }
      else {
        counts.remove(pair);
      }
    }
    pairs = null;
    graph = null;
  }

  @Nullable
  DivergenceCounts get(@NotNull ApiPair pair) {
    return counts.get(pair);
  }

  int allocatedCells() {
    return counts.size();
  }

  int processedNodes() {
    return processedNodes;
  }

  // Walks both sides newest first until only commits of both sides are left.
  @NotNull
  private DivergenceCounts count(@NotNull Commit3 local, @NotNull Commit3 upstream) {
    final Map<Commit3, Integer> flags = new HashMap<>();
    final Set<Commit3> queued = new HashSet<>();
    final PriorityQueue<Commit3> queue = new PriorityQueue<>(NEWEST_FIRST);
    // Held in an array so the static paint method can change the count of queued commits that are
    // on one side only.
    final int[] open = {0};
    paint(local, LEFT, flags, queued, queue, open);
    paint(upstream, RIGHT, flags, queued, queue, open);

    // Example: local L has parent B, upstream U has parent U2, and U2 has parent B. The walk
    // counts L ahead, U and U2 behind, and B ends as BOTH, so the result is 1 ahead and 2 behind.
    int ahead = 0;
    int behind = 0;
    // The walk stops once every queued commit is reachable from both sides. Their remaining
    // ancestors can only be shared.
    while (open[0] > 0 && !queue.isEmpty()) {
      final Commit3 commit = queue.poll();
      queued.remove(commit);
      // Each queued commit has a flag, put there by paint.
      final int flag = flags.get(commit);
      processedNodes++;
      if (flag != BOTH) {
        open[0]--;
      }
      if (flag == LEFT) {
        ahead++;
      }
      else if (flag == RIGHT) {
        behind++;
      }
      for (Commit3 parent : commit.getParents()) {
        // Parents inherit the commit's flags, so a shared commit spreads BOTH to its ancestors.
        paint(parent, flag, flags, queued, queue, open);
      }
    }
    return new DivergenceCounts(ahead, behind);
  }

  private static void paint(@NotNull Commit3 commit, int flag, @NotNull Map<Commit3, Integer> flags, @NotNull Set<Commit3> queued,
                            @NotNull PriorityQueue<Commit3> queue, int[] open) {
    final Integer old = flags.get(commit);
    final int newFlag = (old != null ? old : 0) | flag;
    // A flag that adds nothing new changes nothing, so the commit is not queued again.
    if (old != null && old == newFlag) {
      return;
    }
    flags.put(commit, newFlag);
    if (old == null) {
      queued.add(commit);
      queue.add(commit);
      if (newFlag != BOTH) {
        open[0]++;
      }
    }
    else if (queued.contains(commit) && newFlag == BOTH) {
      open[0]--;
    }
  }
}
