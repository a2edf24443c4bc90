/*
 * Turns a list of graph nodes into linked GraphCommit objects, one per node, or, when a classifier
 * is given, only for the nodes it marks plus the branch points needed to reach them. The grouped
 * path wraps each node in an attached GroupingNode and finds the heads. A forward pass in list
 * order gives each node one owner. A backward pass spreads kept status toward the heads, and a
 * last pass rewires each kept node's queue so that edges skip dropped nodes. The passes rely on
 * each node coming after the nodes that list it as a parent.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitGrouper {
    /**
     * A null classifier selects the flat build, in which every node becomes a commit.
     */
    public static List<GraphCommit> buildGroups(@NotNull List<GraphNode> nodes,
      @Nullable CommitClassifier filter, boolean sortByDate) {
        if (filter == null) {
            return buildFlat(nodes, sortByDate);
        }

        return buildGrouped(nodes, filter, sortByDate);
    }

    private static List<GraphCommit> buildFlat(@NotNull List<GraphNode> nodes, boolean  sortByDate) {
        Map<GraphNode, GraphCommit> map = new HashMap<>();
        List<GraphCommit> commits = new ArrayList<>();
        // A running counter handed to toCommit, so output order follows input order.
        long order = 0L;

        for (GraphNode node : nodes) {
            GraphCommit commit = node.toCommit(null, sortByDate, order++);
            commits.add(commit);
            map.put(node, commit);
        }

        // Parents are linked in a second pass because a parent's commit may not exist yet when its
        // child is first seen; every parent must be in the list or notNull fails.
        for (GraphNode node : nodes) {
            GraphCommit commit = Assertions.notNull(map.get(node));

            for (GraphNode parent : node.getParents()) {
                commit.addParent(Assertions.notNull(map.get(parent)));
            }
        }

        return commits;
    }

    private static List<GraphCommit> buildGrouped(@NotNull List<GraphNode> nodes,
      @NotNull CommitClassifier filter, boolean sortByDate) {
        nodes = GraphNode.buildNodes(nodes);
        List<GroupingNode> treeNodes = new ArrayList<>();

        for (GraphNode node : nodes) {
            GroupingNode treeNode = new GroupingNode(node);
            node.attach(treeNode);
            treeNodes.add(treeNode);
        }

        // heads are the nodes that no other node lists as a parent
        Set<GroupingNode> heads = new HashSet<>(treeNodes);

        for (GroupingNode treeNode : treeNodes) {
            // Null means the classifier does not keep this commit; a non-null kind marks it for
            // output.
            treeNode.parent = filter.classify(treeNode.item.getCommit());

            // The children list holds the node's commit parents in getParents order, so index 0 is
            // the first parent.
            for (GraphNode childNode : treeNode.item.getParents()) {
                GroupingNode childTreeNode = childNode.getTreeNode();
                treeNode.children.add(childTreeNode);
                heads.remove(childTreeNode);
            }
        }

        Iterator<GroupingNode> headIterator = heads.iterator();

        while (headIterator.hasNext()) {
            headIterator.next().order = 0;
        }

        // assign each node the owner reachable with the fewest side branches
        for (GroupingNode curr : treeNodes) {
            // Requires that an earlier node has already reached this one, unless it is a head.
            Assertions.assertTrue(curr.order != Integer.MAX_VALUE || heads.contains(curr));

            for (int i = 0; i < curr.children.size(); ++i) {
                GroupingNode child = (GroupingNode) curr.children.get(i);
                if (i == 0) {
                    // Only the first parent goes into pending here; other parents are added later
                    // only if they lead to a kept node.
                    curr.pending.add(child);
                }

                // Order counts side-branch edges on the best path from a head: for a merge M at 0,
                // parents P1 and P2 get 0 and 1. On a tie the owner with the lower order wins.
                int nextOrder = curr.order + (i < 1 ? 0 : 1);
                if (child.order > nextOrder ||
                  child.order == nextOrder && child.owner.order > curr.order) {
                    child.order = nextOrder;
                    child.owner = curr;
                }
            }
        }

        Set<GroupingNode> ancestors = new HashSet<>();
        int i = treeNodes.size() - 1;

        // Walks backward so that a node's status is settled before its owner, which sits earlier
        // in the list, is reached.
        while (i >= 0) {
            GroupingNode treeNode = treeNodes.get(i);
            GroupingNode owner = treeNode.owner;
            Assertions.assertTrue(owner != null || heads.contains(treeNode));
            if (owner == null) {
                --i;
            } else {
                if (treeNode.parent != null) {
                    // Kept nodes seed the ancestor set. Any node in it pushes itself into its
                    // owner's pending list and marks the owner, so kept status spreads up the
                    // owner chain.
                    ancestors.add(treeNode);
                }

                if (ancestors.contains(treeNode)) {
                    owner.pending.add(treeNode);
                    ancestors.add(owner);
                    int index = owner.children.indexOf(treeNode);
                    Assertions.assertTrue(index >= 0);
                    // An unclassified owner reached through a non-first parent edge becomes
                    // auxiliary, so the branch point is kept.
                    if (index > 0 && owner.parent == null) {
                        owner.parent = NodeKind.auxiliary;
                    }
                }

                --i;
            }
        }

        // keep the classified nodes and splice the others out of their successors' queues
        List<GroupingNode> parentNodes = new ArrayList<>();

        for (GroupingNode curr : treeNodes) {
            if (curr.parent != null) {
                // A kept node's edges start as its pending nodes; each target records the kept
                // node in visited so later drops can be spliced in.
                curr.queue.addAll(curr.pending);

                for (GroupingNode dest : (Iterable<GroupingNode>) curr.queue) {
                    dest.visited.add(curr);
                }

                parentNodes.add(curr);
            } else {
                // A dropped node is replaced, at its position in each queue that held it, by its
                // own pending nodes, skipping any already there. E.g. queue [X] with X dropped and
                // X.pending [Y, Z] becomes [Y, Z]. Those nodes record the queue owner, so dropping
                // them later splices again.
                for (GroupingNode dest : (Iterable<GroupingNode>) curr.visited) {
                    int index = dest.queue.indexOf(curr);
                    Assertions.assertTrue(index >= 0);
                    dest.queue.remove(curr);

                    for (GroupingNode pending : (Iterable<GroupingNode>) curr.pending) {
                        if (dest.queue.indexOf(pending) < 0) {
                            dest.queue.insert(index++, pending);
                        }
                        pending.visited.add(dest);
                    }
                }
            }
        }

        List<GraphCommit> result = new ArrayList<>();
        Map<GroupingNode, GraphCommit> map = new HashMap<>();
        long order = 0L;

        for (GroupingNode treeNode : parentNodes) {
            GraphNode node = treeNode.item;
            NodeKind type = treeNode.parent;
            GraphCommit commit = node.toCommit(type, sortByDate, order++);
            result.add(commit);
            map.put(treeNode, commit);
        }

        // Parents come from the rewired queues, so edges only join kept nodes.
        for (GroupingNode treeNode : parentNodes) {
            GraphCommit commit = Assertions.notNull(map.get(treeNode));

            for (GroupingNode parentNode : (Iterable<GroupingNode>) treeNode.queue) {
                commit.addParent(Assertions.notNull(map.get(parentNode)));
            }
        }

        for (GraphNode node : nodes) {
            node.release();
        }

        return result;
    }
}
