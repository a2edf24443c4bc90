/*
 * Adds one browser-opening menu entry for each openable review item of the single selected commit.
 * Nothing is added without a model and a selected commit, and the clicked point and settings are
 * not used.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds to the log's context menu the entries that open the review comments of the selected commit in the browser.
 */
final class PullRequestCommentMenu {
    private PullRequestCommentMenu() {
    }

    static void fill(@Nullable Point point, @NotNull ModelView modelView, @NotNull MenuBuilder menu, @NotNull ReviewFeature reviewFeature,
                     @NotNull AppSettings settings) {
        final Model model = modelView.getModel(false);
        final CommitChange commit = PullRequestMenu.selectedCommit(modelView);
        if (model == null || commit == null) {
            return;
        }
        // An item gets an entry only if it is a review entry ref, the feature can open it and it
        // has a link, so one commit may get several entries with the same label.
        for (Object item : reviewFeature.getItemsFor(model, commit.getCommitId())) {
            if (item instanceof ReviewEntryRef entry && reviewFeature.canOpen(model, entry)) {
                final String link = reviewFeature.getLink(model, entry);
                if (link != null) {
                    // The link is fixed when the menu is built, not when the entry is chosen.
                    menu.addItem(new AbstractMenuAction("Open Comment in Browser") {
                        @Override
                        protected void onConfirm() {
                            BrowserLauncher.openUrl(link);
                        }
                    });
                }
            }
        }
    }
}
