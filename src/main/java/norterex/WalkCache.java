package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows the first parents of two commits (e.g. a branch and its upstream) until they meet. The commits are offered
 * while the commit net is walked; the paths are computed when the walk ends.
 */
final class WalkCache {
  private final int capacity;
  @Nullable
  private ObjectId headId;
  @Nullable
  private ObjectId tailId;
  @Nullable
  private Commit3 head;
  @Nullable
  private Commit3 tail;
  @NotNull
  private List<Commit3> headPath = Collections.emptyList();
  @NotNull
  private List<Commit3> tailPath = Collections.emptyList();
  private int processedNodes;

  private WalkCache(int capacity, int processedNodes) {
    this.capacity = capacity;
    this.processedNodes = processedNodes;
  }

  @NotNull
  static WalkCache create(int capacity) {
    return new WalkCache(capacity, 0);
  }

  /** An empty cache of the same size, which keeps counting the processed nodes. */
  @NotNull
  static WalkCache createFrom(@NotNull WalkCache cache) {
    return new WalkCache(cache.capacity, cache.processedNodes);
  }

  /** Starts a walk from the given commits. */
  void update(@Nullable ObjectId headId, @Nullable ObjectId tailId, @NotNull CacheStatistics statistics) {
    this.headId = headId;
    this.tailId = tailId;
    this.head = null;
    this.tail = null;
    this.headPath = Collections.emptyList();
    this.tailPath = Collections.emptyList();
  }

  /** Takes a commit of the walked net; keeps it when the walk starts from it. */
  void offer(@NotNull Commit3 commit) {
    if (Objects.equals(commit.getId(), headId)) {
      head = commit;
    }
    if (Objects.equals(commit.getId(), tailId)) {
      tail = commit;
    }
  }

  /** Ends the walk: computes the paths of both commits up to where they meet. */
  void reset() {
    final List<Commit3> fromHead = new ArrayList<>();
    final List<Commit3> fromTail = new ArrayList<>();
    final Set<Commit3> seenFromHead = new HashSet<>();
    final Set<Commit3> seenFromTail = new HashSet<>();
    Commit3 nextHead = head;
    Commit3 nextTail = tail;
    Commit3 meeting = null;
    while ((nextHead != null || nextTail != null) && fromHead.size() + fromTail.size() < capacity) {
      if (nextHead != null) {
        if (seenFromTail.contains(nextHead)) {
          meeting = nextHead;
          break;
        }
        fromHead.add(nextHead);
        seenFromHead.add(nextHead);
        nextHead = firstParent(nextHead);
      }
      if (nextTail != null) {
        if (seenFromHead.contains(nextTail)) {
          meeting = nextTail;
          break;
        }
        fromTail.add(nextTail);
        seenFromTail.add(nextTail);
        nextTail = firstParent(nextTail);
      }
    }
    processedNodes += fromHead.size() + fromTail.size();
    headPath = Collections.unmodifiableList(upTo(fromHead, meeting));
    tailPath = Collections.unmodifiableList(upTo(fromTail, meeting));
    headId = null;
    tailId = null;
  }

  @Nullable
  Commit3 getHead() {
    return head;
  }

  @Nullable
  Commit3 getTail() {
    return tail;
  }

  /** The commits from the head (first) that the tail does not reach. */
  @NotNull
  List<Commit3> getHeadPath() {
    return headPath;
  }

  /** The commits from the tail (first) that the head does not reach. */
  @NotNull
  List<Commit3> getTailPath() {
    return tailPath;
  }

  int allocatedCells() {
    return headPath.size() + tailPath.size();
  }

  int processedNodes() {
    return processedNodes;
  }

  @Nullable
  private static Commit3 firstParent(@NotNull Commit3 commit) {
    final Commit3[] parents = commit.getParents();
    return parents.length > 0 ? parents[0] : null;
  }

  @NotNull
  private static List<Commit3> upTo(@NotNull List<Commit3> path, @Nullable Commit3 end) {
    final int index = end != null ? path.indexOf(end) : -1;
    return index >= 0 ? new ArrayList<>(path.subList(0, index)) : path;
  }
}
