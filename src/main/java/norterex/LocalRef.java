package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local branch: its commit, the worktree it is checked out in, whether it is HEAD and how it relates to its
 * upstream branch.
 */
public class LocalRef extends RefPredicates {

    /**
     * The badge of the worktree in which {@code ref} is checked out, null if it is no local branch or not checked out.
     */
    @Nullable
    public static BadgeWrapper getBadge(@NotNull RefData ref, @NotNull PathResolver resolver) {
        final Badge badge = ref instanceof LocalRef local ? local.badge : null;
        return badge != null ? new BadgeWrapper(badge, resolver.resolve(badge.getPath())) : null;
    }

    @Nullable
    public static BadgeWrapper findWorktreeBadge(@NotNull RefData ref, @NotNull PathResolver resolver) {
        return getBadge(ref, resolver);
    }

    @NotNull
    private final CommitInfo4 commit;
    @NotNull
    private final Branch branch;
    @Nullable
    private final Badge badge;
    private final boolean head;
    @Nullable
    private final RefNodeInfo refInfo;
    @NotNull
    private final TrackingStatus trackingStatus;

    public LocalRef(@NotNull CommitInfo4 commit, @NotNull Branch branch, @Nullable Badge badge, boolean head,
                    @Nullable RefNodeInfo refInfo, @NotNull TrackingStatus trackingStatus) {
        this.commit = commit;
        this.branch = branch;
        this.badge = badge;
        this.head = head;
        this.refInfo = refInfo;
        this.trackingStatus = trackingStatus;
    }

    @NotNull
    public CommitInfo4 getCommit() {
        return commit;
    }

    @NotNull
    public Branch getBranch() {
        return branch;
    }

    @NotNull
    public Branch getKey() {
        return branch;
    }

    @NotNull
    public RefData getRefData() {
        return this;
    }

    @Nullable
    public Badge getBadge() {
        return badge;
    }

    public boolean isHead() {
        return head;
    }

    @NotNull
    public TrackingStatus getTrackingStatus() {
        return trackingStatus;
    }

    @Nullable
    public Branch getUpstream() {
        return refInfo != null ? refInfo.getUpstream() : null;
    }

    @Nullable
    public Branch getTrackedBranch() {
        return getUpstream();
    }

    /** Commits the branch has that its upstream has not. */
    public int getAhead() {
        return refInfo != null ? refInfo.getAhead() : 0;
    }

    public int getAheadCount() {
        return getAhead();
    }

    /** Commits the upstream has that the branch has not. */
    public int getBehind() {
        return refInfo != null ? refInfo.getBehind() : 0;
    }

    public int getBehindCount() {
        return getBehind();
    }

    @Override
    public String toString() {
        return branch.toString();
    }
}
