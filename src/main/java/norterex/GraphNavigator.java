/*
 * Shows a branch by looking up its commit in the repository's ref snapshot and then showing that
 * commit. Showing a commit hands its id to the action context's navigator. A branch that cannot be
 * resolved produces a message instead of a selection.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Shows a branch or commit that the graph links to by selecting its commit in the log of the window.
 */
final class GraphNavigator {
    private GraphNavigator() {
    }

    static void showBranch(@NotNull Branch branch, @NotNull ActionContext root, @NotNull Shell window, @NotNull ActionTarget target, @NotNull AppContext appContext, @NotNull UiContext uiContext) {
        // The snapshot may be null, and then no ref is found.
        final RefSnapshot refs = root.getRepoView().getRepositoryModel().getRefSnapshot();
        final RefData ref = refs != null ? refs.getRefState(branch) : null;
        // A missing snapshot, an unknown branch or a ref without a commit all lead to the same
        // message.
        if (ref == null || ref.getCommit() == null) {
            root.getMessages().showMessage("Branch " + branch.getName() + " is not known in this repository.", 5);
            return;
        }
        showCommit(ref.getCommit().getId(), root, window, target, appContext, uiContext);
    }

    static void showCommit(@NotNull ObjectId commitId, @NotNull ActionContext root, @NotNull Shell window, @NotNull ActionTarget target, @NotNull AppContext appContext, @NotNull UiContext uiContext) {
        root.getNavigator().select(commitId);
    }
}
