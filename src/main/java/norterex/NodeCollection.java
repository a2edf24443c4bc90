/*
 * Keeps grouping nodes in insertion order and refuses any node already held, as judged by equals.
 * Each check is a linear scan, so add, insert and addAll take time that grows with the size;
 * addAll keeps the other collection's order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An ordered collection of tree nodes that holds each node at most once.
 */
final class NodeCollection implements Iterable<GroupingNode> {
    private final List<GroupingNode> nodes = new ArrayList<>();

    public boolean add(@NotNull GroupingNode node) {
        if (nodes.contains(node)) {
            return false;
        }
        return nodes.add(node);
    }

    public void addAll(@NotNull NodeCollection other) {
        for (GroupingNode node : other.nodes) {
            add(node);
        }
    }

    /**
     * The index must lie within 0..size, or List.add throws; a node already held keeps its place.
     */
    public void insert(int index, @NotNull GroupingNode node) {
        if (!nodes.contains(node)) {
            nodes.add(index, node);
        }
    }

    public int indexOf(@NotNull GroupingNode node) {
        return nodes.indexOf(node);
    }

    public boolean remove(@NotNull GroupingNode node) {
        return nodes.remove(node);
    }

    @NotNull
    @Override
    public Iterator<GroupingNode> iterator() {
        return nodes.iterator();
    }
}
