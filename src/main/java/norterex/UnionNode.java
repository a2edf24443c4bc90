package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node of a disjoint-set (union-find) structure; nodes joined by union() share one ID.
 */
public final class UnionNode {
    public static UnionNode union(
        @NotNull final UnionNode a,
        @NotNull final UnionNode b) {
        // Only roots may be joined, so pass the node returned by an earlier union rather than a
        // child.
        Assert.require(a.parentLink == null);
        Assert.require(b.parentLink == null);

        final UnionNode parent;
        final UnionNode child;
        // Union by size keeps trees shallow: the larger tree becomes the root, and ties go to a.
        if (a.size >= b.size) {
            parent = a;
            child = b;
        } else {
            parent = b;
            child = a;
        }

        // From here on, the child's findId reports the parent's ID.
        child.parentLink = parent.selfLink;

        parent.size += child.size;

        return parent;
    }

    private final Object value;
    private final UnionLink selfLink;

    /** redirect to parent */
    @Nullable
    private UnionLink parentLink;

    @NotNull
    private final UnionNodeFactory factory;

    private int size = 1;

    public UnionNode(
        final int id,
        @NotNull final Object value,
        @NotNull final UnionNodeFactory factory) {
        this.value = value;
        this.selfLink = new UnionLink(id, this);
        this.factory = factory;
    }

    /** Not designed for hashing */
    @Override
    public int hashCode() {
        // Throws on use so nodes are never keys in hashed collections; look them up by findId in a
        // NodeMap instead.
        throw new GitRuntimeException();
    }

    /** Not designed for equality checking */
    @Override
    public boolean equals(final Object obj) {
        throw new GitRuntimeException();
    }

    @Override
    public String toString() {
        if (parentLink != null) {
            return parentLink.owner.value + "<=" + value;
        }
        return value.toString();
    }

    /**
     * Finds the current ID of this node. It may change as a result of calls to union(),
     * and is used by consuming code for building ID-based lookup tables.
     */
    public int findId() {
        final UnionLink r = findRoot();
        // A root reports its own ID.
        return r != null ? r.id : selfLink.id;
    }

    @NotNull
    public UnionNodeFactory getFactory() {
        final UnionNodeFactory r = factory;

        return r;
    }

    @Nullable
    private UnionLink findRoot() {
        if (parentLink == null) {
            return null;
        }

        // Path compression: points straight at the root so later lookups take one step.
        if (parentLink.owner.parentLink != null) {
            parentLink = Assert.notNull(parentLink.owner.findRoot());
        }

        return parentLink;
    }
}
