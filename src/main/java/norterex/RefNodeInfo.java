package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the log knows about a branch: its upstream branch and how many commits it is ahead and behind of it.
 */
public final class RefNodeInfo {
    @NotNull
    private final Branch ref;
    @Nullable
    private final Branch upstream;
    @Nullable
    private final Branch remoteUpstream;
    private final int ahead;
    private final int behind;
    @Nullable
    private final Branch tracking;
    @Nullable
    private final ObjectId upstreamId;

    /**
     * @param upstream       the upstream branch, if it exists
     * @param remoteUpstream the upstream branch if it is a remote branch
     * @param tracking       the branch configured as tracked branch
     */
    public RefNodeInfo(@NotNull Branch ref, @Nullable Branch upstream, @Nullable Branch remoteUpstream, int ahead, int behind,
                       @Nullable Branch tracking, @Nullable ObjectId upstreamId) {
        this.ref = ref;
        this.upstream = upstream;
        this.remoteUpstream = remoteUpstream;
        this.ahead = ahead;
        this.behind = behind;
        this.tracking = tracking;
        this.upstreamId = upstreamId;
    }

    @NotNull
    public Branch getRef() {
        return ref;
    }

    @Nullable
    public Branch getUpstream() {
        return upstream;
    }

    @Nullable
    public Branch getTrackedBranch() {
        return tracking;
    }

    @Nullable
    public Branch getPushBranch() {
        return remoteUpstream;
    }

    @Nullable
    public ObjectId getTrackedId() {
        return upstreamId;
    }

    public int getAhead() {
        return ahead;
    }

    public int getBehind() {
        return behind;
    }

    public int ahead() {
        return ahead;
    }

    public int behind() {
        return behind;
    }

    @Nullable
    public Branch upstream() {
        return upstream;
    }
}
