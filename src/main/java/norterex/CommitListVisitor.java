package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the commits of the current branch that have not been pushed yet, newest first, following the first parents
 * up to the first merge commit.
 */
class CommitListVisitor implements AncestorVisitor {
    /**
     * At most this many commits are listed, even if more are unpushed.
     */
    private static final int LIMIT = 100;

    @Override
    @NotNull
    public List<ObjectId> run(@NotNull WalkState state) throws GitException {
        final List<ObjectId> result = new ArrayList<>();
        final ObjectId headId = state.getHead();
        // Without a head the list is empty.
        CommitGraphNode commit = headId != null ? state.parseCommit(headId, false) : null;
        while (commit != null && result.size() < LIMIT && state.getPushState(commit) != PushState.pushed) {
            result.add(commit.getId());
            final List<CommitGraphNode> parents = new ArrayList<>();
            state.forEachParent(commit, parentId -> {
                parents.add(state.parseCommit(parentId, false));
                return true;
            });
            // Stops after a root or a merge commit; the merge commit itself is still listed.
            commit = parents.size() == 1 ? parents.getFirst() : null;
        }
        return result;
    }
}
