package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds to the log's context menu the entry that opens the selected commit on the hosting service.
 */
final class PullRequestMenu {
    private PullRequestMenu() {
    }

    static void fill(@Nullable Point point, @NotNull ModelView modelView, @NotNull MenuBuilder menu, @NotNull ReviewFeature reviewFeature,
                     @NotNull AppSettings settings) {
        final Model model = modelView.getModel(false);
        final CommitChange commit = selectedCommit(modelView);
        if (model == null || commit == null) {
            return;
        }
        final String url = reviewFeature.getCommitUrl(model, commit, CommitSelections.collect(List.of(commit)));
        if (url != null) {
            menu.addItem(new AbstractMenuAction("Open Commit in " + reviewFeature.getKindName(model)) {
                @Override
                protected void onConfirm() {
                    BrowserLauncher.openUrl(url);
                }
            });
        }
    }

    /** The single row the user has selected if it shows a commit, else null. */
    @Nullable
    static CommitChange selectedCommit(@NotNull ModelView modelView) {
        final List selected = modelView.getSelectedCommits(true, false, false, true);
        final CommitChange commit = selected.size() == 1 ? (CommitChange) selected.getFirst() : null;
        return commit != null && commit.getCommitId() != null ? commit : null;
    }
}
