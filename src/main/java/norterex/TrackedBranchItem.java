package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The details line naming the branch that the local branch of a ref row tracks.
 */
final class TrackedBranchItem implements IBadge {
    private final BadgeRenderer renderer;

    TrackedBranchItem(@NotNull BadgeRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void appendTo(@NotNull TextBuilder builder) {
        final Branch branch = renderer.getBranch();
        if (branch.isLocal() && (renderer.getTrackedBranch() != null || renderer.getUpstream() != null)) {
            BadgeRenderer.appendTracked(branch, renderer.getTrackedBranch(), renderer.getUpstream(), builder);
        }
    }
}
