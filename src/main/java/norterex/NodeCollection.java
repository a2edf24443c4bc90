package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An ordered collection of tree nodes that holds each node at most once.
 */
final class NodeCollection implements Iterable<TreeNode2> {
    private final List<TreeNode2> nodes = new ArrayList<>();

    public boolean add(@NotNull TreeNode2 node) {
        if (nodes.contains(node)) {
            return false;
        }
        return nodes.add(node);
    }

    public void addAll(@NotNull NodeCollection other) {
        for (TreeNode2 node : other.nodes) {
            add(node);
        }
    }

    public void insert(int index, @NotNull TreeNode2 node) {
        if (!nodes.contains(node)) {
            nodes.add(index, node);
        }
    }

    public int indexOf(@NotNull TreeNode2 node) {
        return nodes.indexOf(node);
    }

    public boolean remove(@NotNull TreeNode2 node) {
        return nodes.remove(node);
    }

    @NotNull
    @Override
    public Iterator<TreeNode2> iterator() {
        return nodes.iterator();
    }
}
