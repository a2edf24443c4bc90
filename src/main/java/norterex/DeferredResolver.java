/*
 * Passes every handled node to the sink and links it to its parents, which may arrive after it.
 * handle stores the node's parent ids in pending and indexes the node under each id in database.
 * It then completes any waiting children whose parent this node is. flush must be called at the
 * end: it builds nodes for ids that never arrived through the given creator and links the rest.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class DeferredResolver implements MatchHandler {
    /**
     * Maps a node to its parent array; a slot holds an ObjectId until resolved, then the parent
     * node itself.
     */
    private final Map pending = new HashMap();
    private final Database database = Database.create();
    private final ReferenceTracker tracker;
    private final Sink sink;

    public DeferredResolver(ReferenceTracker tracker, Sink sink) {
        this.tracker = tracker;
        this.sink = sink;
    }

    @Override
    public boolean handle(Object node, ObjectId[] gitParents, CancelToken token) {
        Object[] parents = new Object[gitParents.length];
        for (int i = 0; i < gitParents.length; i++) {
            ObjectId id = gitParents[i];
            parents[i] = id;
            // Indexes this child under each parent id so that the parent's later arrival can find
            // it.
            this.database.put(id, node);
        }
        this.pending.put(node, parents);
        ObjectId itemRef = this.tracker.getReference(node);
        if (itemRef != null) {
            // Children waiting on this node's id; tryResolve replaces the id with this node in
            // each of them.
            for (Object waiting : this.database.get(itemRef)) {
                tryResolve(this.pending, waiting, node, this.tracker);
            }
            // The id is resolved, so nothing more should wait on it.
            this.database.remove(itemRef);
        }
        this.sink.consume(node);
        return true;
    }

    @Override
    public void flush(boolean i, @NotNull NodeCreator collectFirst) {
        // Iterates a copy of the keys because entries are removed from pending inside the loop.
        for (Object item : new HashSet(this.pending.keySet())) {
            Object[] parents = (Object[]) this.pending.get(item);
            if (parents != null) {
                Assertions.assertTrue(this.tracker.getDependents(item).isEmpty());
                int x = 0;
                for (Object parent : parents) {
                    if (parent instanceof ObjectId) {
                        ObjectId id = (ObjectId) parent;
                        // A parent that was never handled is built from its id here, so every slot
                        // holds a node before linking.
                        parents[x] = collectFirst.createNode(id);
                    }
                    x += 1;
                }
                for (Object parent : parents) {
                    this.tracker.link(item, parent);
                }
                this.pending.remove(item);
            }
        }
    }

    @Override
    public boolean isDeferred() {
        return true;
    }

    // Fills in the parent ids that refer to newParent; links the item once none are left unresolved.
    private static void tryResolve(Map pending, Object item, Object newParent, ReferenceTracker tracker) {
        Object[] parents = (Object[]) pending.get(item);
        boolean isDone = true;
        for (int x = 0; x < parents.length; x++) {
            Object parent = parents[x];
            if (parent instanceof ObjectId) {
                if (Objects.equals((ObjectId) parent, tracker.getReference(newParent))) {
                    parents[x] = newParent;
                } else {
                    isDone = false;
                }
            } else {
                Assertions.assertTrue(parent != null);
            }
        }
        if (isDone) {
            for (Object parent2 : parents) {
                tracker.link(item, parent2);
            }
            pending.remove(item);
        }
    }
}
