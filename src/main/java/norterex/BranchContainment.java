/*
 * Walks breadth-first from the branch tip along parent links, returning true once the target id
 * comes up and false when the walk runs out; cancellation is checked before each step.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a commit is reachable from the tip of a branch.
 */
final class BranchContainment {
    private BranchContainment() {
    }

    static boolean containsCommit(@NotNull Branch branch, @NotNull SourceCommit commit, @NotNull PooledRepository repository, @NotNull CancelToken cancelToken) throws GitException {
        final ObjectId tip = repository.findRef(branch);
        // A branch with no ref contains no commit.
        if (tip == null) {
            return false;
        }
        final ObjectId target = commit.getId();
        final Set<ObjectId> seen = new HashSet<>();
        final Deque<ObjectId> pending = new ArrayDeque<>();
        pending.add(tip);
        while (!pending.isEmpty()) {
            CancelledException.check(cancelToken);
            final ObjectId id = pending.removeFirst();
            if (id.equals(target)) {
                return true;
            }
            // Ids already expanded are skipped, so shared history behind merges is read once; ids
            // the repository lacks end their path.
            if (!seen.add(id) || !repository.hasCommit(id)) {
                continue;
            }
            pending.addAll(repository.readCommit(id).getParents());
        }
        return false;
    }
}
