package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The category of the ref tree that holds the branches of one remote.
 */
public final class RemoteRefSpec extends RefTreeCategory {
    @NotNull
    private final RemoteKey remoteRef;
    private final boolean hidden;

    public RemoteRefSpec(@NotNull UserIdentity remote, boolean hidden) {
        super(remote.getName());
        this.remoteRef = new RemoteKey(remote);
        this.hidden = hidden;
    }

    @NotNull
    public RemoteKey getRemoteRef() {
        return remoteRef;
    }

    /** Whether the remote is hidden in the log, so that its branches count as excluded. */
    public boolean isHidden() {
        return hidden;
    }

    /** The remote whose branches the category holds. */
    public static final class RemoteKey {
        @NotNull
        private final UserIdentity remote;

        RemoteKey(@NotNull UserIdentity remote) {
            this.remote = remote;
        }

        @NotNull
        public UserIdentity getRemote() {
            return remote;
        }
    }
}
