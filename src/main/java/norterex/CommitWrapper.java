/*
 * Presents one commit as a single change. The change list holds the wrapper itself, the new commit
 * is the wrapped one, there is no base, and the ancestor list is the children list passed in,
 * which may be null.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitWrapper implements DiffSource {
    @NotNull private final CommitInfo4 commit;
    @Nullable private final List<CommitInfo4> children;

    public CommitWrapper(@NotNull CommitInfo4 commit, @Nullable List<CommitInfo4> children) {
        this.commit = commit;
        this.children = children;
    }

    @Override
    @NotNull
    public List getChanges() {
        // A one-element list, so callers treating this as a change set see exactly one change.
        return List.of(this);
    }

    @Override
    @NotNull
    public CommitInfo4 getNewCommit() {
        return this.commit;
    }

    @Override
    @Nullable
    public CommitInfo4 getBase() {
        return null;
    }

    @Override
    @Nullable
    public List<CommitInfo4> getAncestors() {
        return this.children;
    }
}
