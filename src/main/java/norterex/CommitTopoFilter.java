/*
 * Filters a commit graph down to the commits a CommitMatcher accepts, plus merges reached from
 * them, and points each kept commit at its nearest kept ancestors. handle is fed one commit at a
 * time, each commit before any of its parents, and records it as an OverlapNode in nodesByKey. A
 * node passes through three FIFO queues in turn. In undetermined it waits until its fate is fixed;
 * in processed an unmatched node is spliced out by handing its child links to its parents; in
 * reported a kept node waits until every parent link is resolved or dropped. Results come from the
 * NodeCopier, are linked by the ReferenceTracker and reach the Sink in reported order.
 */
package norterex;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitTopoFilter implements MatchHandler {
  private static final Logger log = LoggerFactory.getLogger(
      "norterex.log.graph.topoFiltering");
  private final NodeCopier resultFactory;
  private final ReferenceTracker keyResolver;
  private final Sink consumer;
  private final CommitMatcher matcher;
  private final boolean alwaysIncludeContainingMerges;
  private final boolean checkInvariants;
  /**
   * Holds each node created so far, by commit id; a parent gets its node here before it is handled
   * itself.
   */
  private final Map nodesByKey = new HashMap();
  /**
   * Nodes in handle order; only a determined head may leave, so later nodes queue behind an
   * undetermined merge.
   */
  private final NodeQueue undetermined;
  private final NodeQueue processed;
  private final NodeQueue reported;
  /**
   * Ids already handled, so no commit is handled twice and no parent was handled before its child.
   */
  private final Set seen = new HashSet();
  /**
   * Next order value, so a higher order means a node handled later, nearer the roots.
   */
  private int nodeCounter;
  /**
   * Work counter for stats: one per handle call, plus each step in markMergeEdges and each child
   * visit in determineNodes.
   */
  private int processedCount;
  private int maxParents;
  private int changeCount;

  public CommitTopoFilter(
      NodeCopier resultFactory,
      ReferenceTracker keyResolver,
      Sink consumer,
      CommitMatcher matcher,
      boolean alwaysIncludeContainingMerges,
      boolean checkInvariants) {
    this.resultFactory = resultFactory;
    this.keyResolver = keyResolver;
    this.consumer = consumer;
    this.matcher = matcher;
    this.alwaysIncludeContainingMerges = alwaysIncludeContainingMerges;
    this.checkInvariants = checkInvariants;
    // The first two queues check that a node's children entered before it; reported skips that
    // check.
    undetermined = new NodeQueue("undetermined", checkInvariants, true);
    processed = new NodeQueue("process", checkInvariants, true);
    reported = new NodeQueue("reported", checkInvariants, false);
  }

  @Override
  public boolean handle(
      Object key,
      ObjectId[] parents,
      CancelToken cancelToken) throws GitException {
    log.debug(
        () -> {
          return "Processing " + keyResolver.getReference(key) + " with parents " + Arrays.asList(parents);
        });
    processedCount++;
    maxParents = Math.max(maxParents, parents.length);
    ObjectId id = Assertions.notNull(keyResolver.getReference(key));
    Assertions.check(seen.add(id));
    OverlapNode node = nodeFor(id);
    // The node must still be open: not determined, not done (pendingChildren non-null), and listed
    // by its successor if it has one.
    Assertions.check(!node.determined);
    Assertions.check(node.pendingChildren != null);
    Assertions.check(
        node.successor == null || Assertions.notNull(node.successor.pendingChildren).contains(node));
    node.order = nodeCounter++;
    // Merges start undetermined; determineNodes or markMergeEdges determines them later.
    node.determined = parents.length <= 1;
    if (node.mergeLevel == null) {
      node.mergeLevel = MergeLevel.empty();
      log.debug(
          () -> {
            return "  ... mergeLevel=" + node.mergeLevel;
          });
    }
    boolean doesMatch = matcher.doesMatch(key, cancelToken);
    // matches records the matcher's verdict, while matched also turns true for merges pulled in by
    // markMergeEdges.
    node.matches = doesMatch;
    node.matched = doesMatch;
    if (doesMatch) {
      markMergeEdges(node);
      log.debug(
          () -> {
            return "  ... matching";
          });
    }
    // createResult needs commitKey, and only matching commits and merges can become matched, so
    // only these keep it.
    if (doesMatch || parents.length >= 2) {
      node.commitKey = key;
    }
    for (int i = 0; i < parents.length; i++) {
      ObjectId parent = parents[i];
      // Commits must arrive before their parents; a parent that was already handled fails here.
      Assertions.check(!seen.contains(parent));
      node.addParent(nodeFor(parent), i);
    }
    // A root, a node no one waits on, or a matching node no longer holds up its successor.
    if (node.successor != null) {
      if (node.parentLinks.size() == 0
          || node.pendingChildren.isEmpty()
          || doesMatch) {
        Assertions.check(Assertions.notNull(node.successor.pendingChildren).remove(node));
        node.successor = null;
      }
    }
    // The new node's children may now have nothing pending, and determining them can cascade
    // further.
    determineNodes(node.children);
    undetermined.add(node);
    boolean drained = drainQueues();
    if (checkInvariants) {
      checkConsistency();
    }
    // True when at least one result reached the Sink during this call.
    return drained;
  }

  @Override
  public void flush(
      boolean complete, @NotNull NodeCreator callback) {
    // An incomplete flush keeps all state. A complete one requires empty queues, meaning each
    // handled node was reported or spliced out.
    if (!complete) {
      return;
    }
    checkConsistency();
    checkEdges();
    Assertions.checkState(undetermined.isEmpty(), "undetermined");
    Assertions.checkState(processed.isEmpty(), "processed");
    Assertions.checkState(reported.isEmpty(), "reported");
  }

  @Override
  public boolean isDeferred() {
    return true;
  }

  public OverlapStats getStats() {
    return new OverlapStats(
        processedCount,
        changeCount);
  }

  /**
   * Runs the three stages in order and returns whether any result was consumed.
   */
  private boolean drainQueues() {
    while (undetermined.size() > 0) {
      OverlapNode node = undetermined.peek();
      // Stopping at the first undetermined head keeps processed in handle order.
      if (!node.determined) {
        break;
      }
      undetermined.poll();
      processed.add(node);
      log.debug(
          () -> {
            return "  moving " + node.id + " from undetermined to processed";
          });
    }
    while (processed.size() > 0) {
      OverlapNode node = processed.poll();
      if (!node.matched) {
        // A parentless unmatched node resolves nothing, so its children stop waiting on those
        // links and their slots stay null.
        if (node.parentLinks.isEmpty()) {
          for (ParentLink link : (Set<ParentLink>) node.childLinks) {
            link.from.waitingLinks.remove(link);
          }
        } else {
          for (ParentLink link : (List<ParentLink>) node.parentLinks) {
            // The parent inherits this node's child links, so reporting that parent later fills
            // the children's slots; with existing links they are merged instead.
            if (link.to.childLinks.isEmpty()) {
              link.to.childLinks = node.childLinks;
              changeCount++;
            } else {
              link.to.childLinks = mergeParentEdges(link.to, node);
              changeCount += link.to.childLinks.size() + node.childLinks.size();
            }
          }
        }
      } else {
        log.debug(
            () -> {
              return "  moving " + node.id + " from processed to reported";
            });
        reported.add(node);
        // Each child link through this node is resolved: the child stops waiting on it and gets
        // this node at that parent index.
        for (ParentLink link : (Set<ParentLink>) node.childLinks) {
          link.from.waitingLinks.remove(link);
          registerChild(link, node);
        }
        // The node now waits on its own parent links, which the parents hold until an ancestor is
        // reported or spliced out.
        for (ParentLink link : (List<ParentLink>) node.parentLinks) {
          node.waitingLinks.add(link);
          link.to.childLinks.add(link);
        }
      }
    }
    boolean changed = false;
    while (reported.size() > 0) {
      OverlapNode node = reported.peek();
      // A blocked head halts emission, so results leave in reported order.
      if (!node.waitingLinks.isEmpty()) {
        log.debug(
            () -> {
              return "    ... " + node.id + ": not all ancestors reported";
            });
        break;
      }
      reported.poll();
      Object result = createResult(node);
      // Two parent slots can hold the same ancestor; visited links it only once.
      SmallSet visited = new SmallSet();
      for (OverlapNode parent : (List<OverlapNode>) node.parentNodes) {
        if (parent != null && visited.add(parent)) {
          keyResolver.link(result, createResult(parent));
        }
      }
      // Parent results are linked first, then the commit itself, before unregistering and handing
      // the result on.
      keyResolver.link(result, keyResolver.resolve(node.commitKey));
      keyResolver.unregister(result);
      consumer.consume(result);
      changed = true;
    }
    return changed;
  }

  private OverlapNode nodeFor(ObjectId id) {
    return (OverlapNode) nodesByKey.computeIfAbsent(id, k -> new OverlapNode(id));
  }

  @NotNull
  private Object createResult(OverlapNode node) {
    if (node.result == null) {
      node.result = resultFactory.createFrom(Assertions.notNull(node.commitKey), node.matches);
    }
    return node.result;
  }

  /**
   * Checks that each node listed in a pendingChildren set has that set's owner as its successor.
   */
  private void checkConsistency() {
    for (ObjectId id : (Set<ObjectId>) nodesByKey.keySet()) {
      OverlapNode node = (OverlapNode) nodesByKey.get(id);
      if (node.pendingChildren != null) {
        for (OverlapNode child : (Set<OverlapNode>) node.pendingChildren) {
          Assertions.check(child.successor == node);
        }
      }
    }
  }

  /**
   * Checks that each parent link's target lists the node among its children.
   */
  private void checkEdges() {
    for (ObjectId id : (Set<ObjectId>) nodesByKey.keySet()) {
      OverlapNode node = (OverlapNode) nodesByKey.get(id);
      for (ParentLink link : (List<ParentLink>) node.parentLinks) {
        Assertions.check(link.to.children.contains(node));
      }
    }
  }

  // Walks the successor chain of a newly matching node and marks the merge edges on the way.
  private void markMergeEdges(
      OverlapNode node) {
    // Example: merge M has parents A at index 0 and B at index 1, and a match under B marks link
    // 1. With alwaysIncludeContainingMerges, index 1 > 0 makes M match at once. Otherwise M
    // matches only after a match under A also marks link 0, giving two marks. The walk stops at
    // the first successor already matched.
    Assertions.check(node.matched);
    Assertions.check(node.matches);
    Assertions.check(node.pendingChildren != null);
    while (node.successor != null) {
      OverlapNode successor = node.successor;
      Assertions.check(node.children.contains(successor));
      if (successor.matched) {
        break;
      }
      processedCount++;
      if (successor.parentLinks.size() >= 2) {
        ParentLink link = findEdge(successor, node);
        link.marked = true;
        boolean matches;
        if (alwaysIncludeContainingMerges) {
          matches = link.parentIndex > 0;
        } else {
          int markCount = 0;
          for (ParentLink parentLink : (List<ParentLink>) successor.parentLinks) {
            markCount += parentLink.marked ? 1 : 0;
          }
          matches = markCount >= 2;
        }
        successor.matched |= matches;
        successor.determined |= matches;
      }
      node = successor;
    }
  }

  /**
   * A node whose pendingChildren set exists but is empty is done; null marks done, and each done
   * node becomes determined.
   */
  private void determineNodes(Collection nodes) {
    Set queue = createSet(nodes.size(), null);
    for (OverlapNode node : (Collection<OverlapNode>) nodes) {
      if (node.pendingChildren != null && node.pendingChildren.isEmpty()) {
        log.debug(
            () -> {
              return "  " + node.id + " done";
            });
        queue.add(node);
        node.pendingChildren = null;
      }
    }
    if (queue.isEmpty()) {
      return;
    }
    log.debug(
        () -> {
          return "  processed queue size: " + queue.size();
        });
    // highest order first
    TreeSet sorted = new TreeSet<OverlapNode>(
        (first, second) -> {
          return -Integer.compare(first.order, second.order);
        });
    sorted.addAll(queue);
    // Each done node may finish its children, which join sorted with lower orders and are handled
    // in the same loop.
    while (sorted.size() > 0) {
      OverlapNode node = (OverlapNode) sorted.first();
      sorted.remove(node);
      Assertions.check(node.order >= 0);
      Assertions.check(node.pendingChildren == null);
      node.determined = true;
      log.debug(
          () -> {
            return "  " + node.id + " determined";
          });
      for (OverlapNode child : (List<OverlapNode>) node.children) {
        processedCount++;
        Assertions.check(child.parentLinks.size() >= 1);
        Assertions.check(hasEdgeTo(child, node));
        if (child.pendingChildren == null) {
          log.debug(
              () -> {
                return "    ... child is done (" + child.id + ")";
              });
          continue;
        }
        // Removal succeeds only when the node was waiting on this child as its successor, so that
        // link is cleared too.
        if (child.pendingChildren.remove(node)) {
          Assertions.check(node.successor == child);
          node.successor = null;
        }
        // If only the child's first-parent target still waits on it, that target is dropped as
        // well, letting the child finish now.
        if (alwaysIncludeContainingMerges) {
          OverlapNode containing = ((ParentLink) child.parentLinks.getFirst()).to;
          if (containing != node
              && child.pendingChildren.equals(Collections.singleton(containing))) {
            Assertions.check(containing.successor == child);
            log.debug(
                () -> {
                  return "    ... dropping " + containing.id + " from " + child.id
                      + " due to alwaysIncludeContainingMerges=true";
                });
            child.pendingChildren.remove(containing);
            containing.successor = null;
            containing.mergeLevel = null;
          }
        }
        if (!child.pendingChildren.isEmpty()) {
          log.debug(
              () -> {
                return "    ... " + child.id + " is not done";
              });
          continue;
        }
        log.debug(
            () -> {
              return "    ... adding child " + child.id + " to queue";
            });
        sorted.add(child);
        child.pendingChildren = null;
      }
    }
  }

  // Keeps, per child, only the links with the lowest parent index; the others are no longer waited for.
  private static Set mergeParentEdges(
      @NotNull OverlapNode node,
      @NotNull OverlapNode other) {
    // Example: child C reaches the merged set through a link at index 1 and another at index 0, so
    // childPositions[C] = 0. Only the index-0 link stays, and C stops waiting on the other.
    Map childPositions = new HashMap();
    Set links = Lists.union(node.childLinks, other.childLinks);
    for (ParentLink link : (Set<ParentLink>) links) {
      Integer previous = (Integer) childPositions.get(link.from);
      if (previous != null && link.parentIndex >= previous) {
        continue;
      }
      childPositions.put(link.from, link.parentIndex);
    }
    Set kept = new HashSet();
    for (ParentLink link : (Set<ParentLink>) links) {
      if (((Integer) childPositions.get(link.from)).intValue() == link.parentIndex) {
        kept.add(link);
        continue;
      }
      link.from.waitingLinks.remove(link);
    }
    return kept;
  }

  // Stores the node at the link's parent index of the child, unless that slot is already taken.
  private static void registerChild(
      ParentLink link, OverlapNode node) {
    // Example: index 2 on an empty list pads it to three nulls, then sets slot 2.
    List parentNodes = link.from.parentNodes;
    int i = link.parentIndex;
    while (parentNodes.size() < i + 1) {
      parentNodes.add(null);
    }
    if (parentNodes.get(i) == null) {
      parentNodes.set(i, node);
    }
  }

  // Small sets use SmallSet, larger ones a HashSet.
  @NotNull
  private static Set createSet(
      int size, @Nullable Set reuse) {
    // Only called with null here. A SmallSet passed as reuse with size above 3 is copied into a
    // new HashSet; any other reuse set is returned as is.
    if (size <= 3) {
      return reuse != null ? reuse : new SmallSet();
    }
    if (reuse == null) {
      return new HashSet();
    }
    if (!(reuse instanceof SmallSet)) {
      return reuse;
    }
    return new HashSet(reuse);
  }

  private static boolean hasEdgeTo(
      OverlapNode node, OverlapNode target) {
    for (ParentLink parentLink : (List<ParentLink>) node.parentLinks) {
      if (parentLink.to == target) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  private static ParentLink findEdge(OverlapNode node, OverlapNode target) {
    for (int i = 0; i < node.parentLinks.size(); i++) {
      ParentLink link = (ParentLink) node.parentLinks.get(i);
      if (link.to == target) {
        return link;
      }
    }
    throw new GitRuntimeException();
  }
}
