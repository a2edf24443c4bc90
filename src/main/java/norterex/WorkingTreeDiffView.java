package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The diff of the files chosen in the working tree view: staged against HEAD in staged mode, else the working tree against HEAD.
 */
public final class WorkingTreeDiffView extends FileDiffView {
    public WorkingTreeDiffView(@NotNull List<?> accounts, @NotNull CommandEnvironment commandEnvironment, @NotNull DiffSettings diffSettings,
                               @NotNull TextSettings textSettings, @NotNull TaskRunner taskRunner, @NotNull UiContext uiContext, @NotNull List<?> providers,
                               @NotNull TextComponentSettings encodingSettings, @NotNull FileTableSettings fileSettings, @NotNull IssueLinker issueLinker,
                               @NotNull CommitSettings commitSettings, @NotNull ContextMenu contextMenu, @NotNull NotificationManager notifier,
                               @NotNull Composite parent) {
        super(accounts, commandEnvironment, diffSettings, textSettings, taskRunner, uiContext, providers, encodingSettings, fileSettings, issueLinker,
              commitSettings, contextMenu, notifier, parent);
    }

    /** Follows the selection of the working tree view. */
    public void attachTo(@NotNull WorkingTreeView view) {
        view.addSelectionListener(() -> setSelection(view.getSelection()));
    }

    public void setSelection(@Nullable WorkingTreeSelection selection) {
        if (selection == null) {
            showDiff(null, List.of(), "diff");
            return;
        }
        final List<String> paths = selection.getFiles().stream().map(FilePath::toPortableString).toList();
        showDiff(selection.getRepository().getPath(), paths, "diff", "HEAD");
    }
}
