package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The details line telling how many commits a branch is ahead of and behind its tracked branch.
 */
final class TrackingStateItem implements IBadge {
    private final BadgeRenderer renderer;

    TrackingStateItem(@NotNull BadgeRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void appendTo(@NotNull TextBuilder builder) {
        BadgeRenderer.appendTrackingState(renderer.getBranch(), renderer.getTrackedBranch(), renderer.getAhead(), renderer.getBehind(), builder);
    }
}
