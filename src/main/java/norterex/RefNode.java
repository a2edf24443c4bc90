/*
 * Base of the sealed ref-tree node family: each node records its parent, depth and integer kind.
 * Construction appends the node to its parent's child list. Children are exposed as a read-only
 * view over a private list, which changes only through child construction and sortChildren.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract sealed class RefNode
    permits RemoteGroupNode, GroupNode, RefLeafNode, LocalGroupNode, RootNode {

    @Nullable
    public final RefNode parent;
    public final int depth;
    public final List<RefNode> children;
    final int kind;
    private final List<RefNode> childList;

    // Life cycle

    protected RefNode(@Nullable final RefNode parent, final int depth, final int kind) {
        // A child must be strictly deeper than its parent; RootNode's depth of -1 lets depth-0
        // nodes sit under it.
        Assertions.assertTrue(parent == null || parent.depth < depth);
        this.parent = parent;
        this.depth = depth;
        this.kind = kind;

        this.childList = new ArrayList<>();
        this.children = Collections.unmodifiableList(childList);

        if (parent != null) {
            parent.childList.add(this);
        }
    }

    // Utils

    final void sortChildren(@NotNull final Comparator<RefNode> comparator) {
        childList.sort(comparator);
    }
}
