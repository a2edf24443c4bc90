/*
 * Creates UnionNodes with IDs counting up from 0 and owns one NodeMap. Each beginUse starts a new
 * generation of that map.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UnionNodeFactory {
    private final NodeMap nodeMap = new NodeMap();
    private int nextId;

    public UnionNodeFactory() {
    }

    public UnionNode create(@NotNull final Object value) {
        return new UnionNode(nextId++, value, this);
    }

    public NodeMap beginUse() {
        nodeMap.generation++;
        return nodeMap;
    }
}
