/*
 * Holds, unchanged after construction, a branch with its possibly null commit, the remote name and
 * the user identity. getName returns the same Branch as getRef, and getId the same commit as
 * getObjectId, so either getter of a pair gives the same value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local or remote branch whose build status is looked up: its commit, its remote and the identity to ask with.
 */
public final class RefCandidate {
    @NotNull
    private final Branch ref;
    @Nullable
    private final ObjectId objectId;
    @NotNull
    private final String remoteName;
    @NotNull
    private final UserIdentity identity;

    /**
     * No argument is checked, and a null commit is stored as it is.
     */
    public RefCandidate(@NotNull Branch ref, @Nullable ObjectId objectId, @NotNull String remoteName, @NotNull UserIdentity identity) {
        this.ref = ref;
        this.objectId = objectId;
        this.remoteName = remoteName;
        this.identity = identity;
    }

    @NotNull
    public Branch getRef() {
        return ref;
    }

    @NotNull
    public Branch getName() {
        return ref;
    }

    @Nullable
    public ObjectId getObjectId() {
        return objectId;
    }

    @Nullable
    public ObjectId getId() {
        return objectId;
    }

    @NotNull
    public String getRemoteName() {
        return remoteName;
    }

    @NotNull
    public UserIdentity getIdentity() {
        return identity;
    }
}
