/*
 * Shows the diff for the selection of the graph's files view. It passes the arguments of a Git
 * show command for exactly one commit, limited to the chosen paths. attachTo hooks it to a view,
 * and setSelection can also be called directly.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The diff of the files chosen in the files of the graph against the first parent of their commit.
 */
public final class CommitFilesView extends FileDiffView {
    public CommitFilesView(@NotNull List<?> accounts, @NotNull CommandEnvironment commandEnvironment, @NotNull DiffSettings diffSettings,
                           @NotNull TextSettings textSettings, @NotNull TaskRunner taskRunner, @NotNull UiContext uiContext, @NotNull List<?> providers,
                           @NotNull TextComponentSettings encodingSettings, @NotNull FileTableSettings fileSettings, @NotNull IssueLinker issueLinker,
                           @NotNull CommitSettings commitSettings, @NotNull ContextMenu contextMenu, @NotNull NotificationManager notifier,
                           @NotNull Composite parent) {
        super(accounts, commandEnvironment, diffSettings, textSettings, taskRunner, uiContext, providers, encodingSettings, fileSettings, issueLinker,
              commitSettings, contextMenu, notifier, parent);
    }

    /** Follows the selection of the files view. */
    public void attachTo(@NotNull GraphFilesView view) {
        view.addSelectionListener(() -> setSelection(view.getSelection()));
    }

    public void setSelection(@NotNull GraphFilesSelection selection) {
        final List<CommitChange> commits = selection.getCommits();
        // With no commit or with several commits selected, the diff is asked for with no root and
        // no paths, because a single first-parent diff needs exactly one commit.
        if (commits.size() != 1) {
            showDiff(null, List.of(), "show");
            return;
        }
        // An empty --format drops the commit header, and -m with --first-parent diffs a merge
        // commit against its first parent only; the paths limit the output to the chosen files.
        showDiff(selection.getRoot(), selection.getPaths(), "show", "--format=", "-m", "--first-parent", commits.get(0).getId().name());
    }
}
