package norterex;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits of the net that the remote refs reach, i.e. that are pushed.
 */
final class ReachabilityCache {
  private final int capacity;
  private int processedNodes;
  @NotNull
  private Set<Commit3> reachable = Collections.emptySet();
  @Nullable
  private SplitRefs refs;
  @Nullable
  private CommitGraphQuery graph;

  private ReachabilityCache(int capacity, int processedNodes) {
    this.capacity = capacity;
    this.processedNodes = processedNodes;
  }

  @NotNull
  static ReachabilityCache create(int capacity) {
    return new ReachabilityCache(capacity, 0);
  }

  /** An empty cache of the same size, which keeps counting the processed nodes. */
  @NotNull
  static ReachabilityCache createFrom(@NotNull ReachabilityCache cache) {
    return new ReachabilityCache(cache.capacity, cache.processedNodes);
  }

  /** Starts a walk for the given refs over the graph. */
  void update(@NotNull SplitRefs refs, @NotNull CommitGraphQuery graph, @NotNull CacheStatistics statistics) {
    this.refs = refs;
    this.graph = graph;
  }

  /** Ends the walk: marks all commits the included refs reach. */
  void finish(@NotNull CacheWalker net) {
    if (refs == null || graph == null) {
      return;
    }

    final Set<Commit3> result = new HashSet<>(Math.max(capacity, reachable.size()));
    final Deque<Commit3> pending = new ArrayDeque<>();
    for (Object id : refs.included) {
      final Commit3 commit = id != null ? graph.find((ObjectId) id) : null;
      if (commit != null && result.add(commit)) {
        pending.add(commit);
      }
    }
    while (!pending.isEmpty()) {
      final Commit3 commit = pending.poll();
      processedNodes++;
      for (Commit3 parent : commit.getParents()) {
        if (result.add(parent)) {
          pending.add(parent);
        }
      }
    }
    reachable = result;
    refs = null;
    graph = null;
  }

  boolean contains(@NotNull Commit3 commit) {
    return reachable.contains(commit);
  }

  boolean isPushed(@NotNull Commit3 commit) {
    return contains(commit);
  }

  int allocatedCells() {
    return reachable.size();
  }

  int processedNodes() {
    return processedNodes;
  }
}
