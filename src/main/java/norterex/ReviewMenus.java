package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Review entries of the log's context menu for a ref.
 */
final class ReviewMenus {
    private ReviewMenus() {
    }

    /** Lets the review feature take over the branch for its pull request; null when it can't handle the branch. */
    @Nullable
    static AbstractMenuAction createPullRequestAction(@NotNull Model model, @NotNull RefName ref, @NotNull ReviewFeature reviewFeature) {
        if (!(ref instanceof Branch branch) || !reviewFeature.checkRange(model, branch, null)) {
            return null;
        }
        return new AbstractMenuAction("Update " + reviewFeature.getKindName(model) + " Ref") {
            @Override
            protected void onConfirm() {
                reviewFeature.checkRangeFor(ServiceContext.wrap(model), branch, null);
            }
        };
    }
}
