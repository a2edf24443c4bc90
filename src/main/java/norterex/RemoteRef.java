/*
 * Holds the commit, branch and optional remote of one remote-tracking branch row; the branch
 * serves as both the overridden branch accessor and the row's key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A remote-tracking branch as shown in the ref list, with the remote it belongs to.
 */
public final class RemoteRef extends RefPredicates {
    @NotNull private final CommitInfo4 commit;
    @NotNull private final Branch branch;
    /**
     * May be null, and getRemote returns it unchanged, so callers must check it.
     */
    @Nullable private final UserIdentity remote;

    public RemoteRef(@NotNull CommitInfo4 commit, @NotNull Branch branch, @Nullable UserIdentity remote) {
        this.commit = commit;
        this.branch = branch;
        this.remote = remote;
    }

    @NotNull
    @Override
    public Branch getBranch() {
        return branch;
    }

    @NotNull
    @Override
    public CommitInfo4 getCommit() {
        return commit;
    }

    /**
     * Returns the same branch as getBranch.
     */
    @NotNull
    public Branch getKey() {
        return branch;
    }

    @Nullable
    public UserIdentity getRemote() {
        return remote;
    }
}
