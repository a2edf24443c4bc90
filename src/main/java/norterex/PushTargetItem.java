package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The details line naming where the local branch of a ref row is pushed to, when that is not its tracked branch.
 */
final class PushTargetItem implements IBadge {
    private final BadgeRenderer renderer;

    PushTargetItem(@NotNull BadgeRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void appendTo(@NotNull TextBuilder builder) {
        final RefNodeInfo info = renderer.refNodeInfo;
        if (info != null) {
            BadgeRenderer.appendPushTarget(renderer.getBranch(), renderer.getTrackedBranch(), info.getPushBranch(), builder);
        }
    }
}
