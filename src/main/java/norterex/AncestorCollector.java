/*
 * Collects commits from a wanted set by walking back from the walk's head along a chain of
 * single-parent commits. Each found id is removed from the shared remaining set, so the caller's
 * set shrinks to what was not reached. The walk stops at the first commit with zero or several
 * parents, when the set is empty, or after 100 hits.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AncestorCollector implements AncestorVisitor {
    /**
     * Mutated in place, because found ids are removed from it.
     */
    final Set<ObjectId> remaining;

    AncestorCollector(Set<ObjectId> remaining) {
        this.remaining = remaining;
    }

    /**
     * Returns null when there is no head and an empty list when the head commit cannot be parsed.
     * Example: with remaining {A, C} and chain A, B, C, D it yields [A, C]; B is skipped, and
     * after C the set is empty, so the walk ends at D.
     */
    @Nullable
    public List<ObjectId> collectAncestors(@NotNull WalkState state) throws GitException {
        List<ObjectId> result = new ArrayList<>();
        ObjectId startId = state.getHead();
        if (startId == null) {
            return null;
        } else {
            CommitGraphNode currentCommit = state.parseCommit(startId, false);
            if (currentCommit == null) {
                CommitAnnotator.log.warn("Head node '" + startId + "' not found anymore -- is the repository still valid?");
                return List.of();
            } else {
                // Caps collected ids, not steps; commits outside the set are walked without
                // counting.
                int limit = 100;

                // follow the first-parent line while it has exactly one parent
                while (true) {
                    if (this.remaining.isEmpty() || result.size() >= limit) {
                        return result;
                    }

                    if (this.remaining.remove(currentCommit.getId())) {
                        result.add(currentCommit.getId());
                    }

                    List<CommitGraphNode> nextCommits = new ArrayList<>();
                    state.forEachParent(currentCommit, (parentId) -> {
                        nextCommits.add(state.parseCommit(parentId, true));
                        return true;
                    });
                    // A root (no parent) or a merge (several parents) ends the walk.
                    if (nextCommits.size() != 1) {
                        return result;
                    }

                    currentCommit = nextCommits.getFirst();
                }
            }
        }
    }

    @Override
    @Nullable
    public Object run(@NotNull WalkState state) throws GitException {

        return this.collectAncestors(state);
    }
}
