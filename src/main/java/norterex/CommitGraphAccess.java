package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Access to the parents of the nodes of a commit graph and to the data of their commits.
 */
public interface CommitGraphAccess {
    /**
     * The number of parents of the node; countChildren and getParentCount both answer with it.
     */
    int countParents(@NotNull Commit3 node);

    /** Reads the data of the node's commit into {@code commitData}. */
    void accept(@NotNull Commit3 node, @NotNull CommitData commitData) throws GitException;

    /** The nodes a walk goes on to from the node: its parents. */
    default int countChildren(@NotNull Commit3 node) {
        return countParents(node);
    }

    /**
     * Hands each parent to the visitor wrapped in a ChildRef keyed by the parent's id, and stops
     * as soon as the visitor returns false.
     */
    default boolean forEachChild(@NotNull Commit3 node, @NotNull ChildVisitor visitor) throws GitException {
        return visit(node, (parent, index, count) -> visitor.visit(new ChildRef<>(parent.getId(), parent), index, count));
    }

    interface ChildVisitor {
        boolean visit(@NotNull ChildRef<Commit3> child, int index, int count) throws GitException;
    }

    default int getParentCount(@NotNull Commit3 node) {
        return countParents(node);
    }

    @NotNull
    default Commit3[] parentsOf(@NotNull Commit3 node) {
        // A copy, so callers may change the array without changing the node.
        return node.getParents().clone();
    }

    /** Visits the parents of the node in order until the visitor returns false; returns whether all were visited. */
    default boolean visit(@NotNull Commit3 node, @NotNull Commit3.ParentVisitor visitor) throws GitException {
        return node.visitParents(visitor);
    }

    /**
     * visitParents, forEachParent and walk all go through visit, so overriding visit changes all
     * of them.
     */
    default boolean visitParents(@NotNull Commit3 node, @NotNull Commit3.ParentVisitor visitor) throws GitException {
        return visit(node, visitor);
    }

    default boolean forEachParent(@NotNull Commit3 node, @NotNull Commit3.ParentVisitor visitor) throws GitException {
        return visit(node, visitor);
    }

    default boolean walk(@NotNull Commit3 node, @NotNull Commit3.ParentVisitor visitor) throws GitException {
        return visit(node, visitor);
    }
}
