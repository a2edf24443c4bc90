package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The details line naming the local branch of a ref row.
 */
final class LocalBranchItem implements IBadge {
    private final BadgeRenderer renderer;

    LocalBranchItem(@NotNull BadgeRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void appendTo(@NotNull TextBuilder builder) {
        BadgeRenderer.appendLocal(renderer.getBranch(), builder);
    }
}
