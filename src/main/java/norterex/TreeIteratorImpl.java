package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A cursor over the entries of one tree read from the object store; {@link #next()} moves to the first entry.
 */
class TreeIteratorImpl extends TreeCursor {
    TreeIteratorImpl(@NotNull ObjectId treeId, @NotNull ObjectLookup objects, int maxDepth, @NotNull ObjectIdFactory format, @NotNull AccessGuard guard) {
        super(format);
        // The guard runs before anything is read from the object store.
        guard.run();
        // The cast requires that the store returns a tree as a ByteArrayObject.
        openTree((ByteArrayObject) objects.readObject(treeId, GitObjectType.tree));
    }
}
