package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds to the log's context menu what the review feature offers for the review marker at the clicked point.
 */
final class PullRequestReviewMenu {
    private PullRequestReviewMenu() {
    }

    static void fill(@Nullable Point point, @NotNull ModelView modelView, @NotNull MenuBuilder menu, @NotNull ReviewFeature reviewFeature,
                     @NotNull AppSettings settings, @NotNull UiContext window) {
        final Model model = modelView.getModel(false);
        final CommitChange commit = PullRequestMenu.selectedCommit(modelView);
        if (point == null || model == null || commit == null || window.getShell().isDisposed() || !reviewFeature.hasItem(model, commit.getCommitId())) {
            return;
        }
        reviewFeature.dispatchEvent(ServiceContext.wrap(model), commit, point.y, point.x, menu, false);
    }
}
