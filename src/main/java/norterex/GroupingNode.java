package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class GroupingNode {
    final GraphNode item;
    final List children;
    final NodeCollection pending = new NodeCollection();
    final NodeCollection queue = new NodeCollection();
    final NodeCollection visited = new NodeCollection();
    @Nullable
    NodeKind parent;
    GroupingNode owner;
    int order = Integer.MAX_VALUE;

    public GroupingNode(GraphNode item) {
        this.item = item;
        this.children = new ArrayList(item.getChildren().size());
    }

    @Override
    public String toString() {
        return this.item.toString();
    }
}
