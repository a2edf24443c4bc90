/*
 * Shows a diff for the files selected in the working tree view, rebuilt each time that selection
 * changes. setSelection sorts the chosen entries into tracked paths and new paths. Tracked paths
 * are diffed with one git diff call against HEAD or the index; new paths are diffed one by one as
 * new files. A repository with no HEAD commit sends every entry down the new-file path. The text
 * is built by a supplier handed to showDiff with the repository path and the selected file paths,
 * and the stored command environment opens the git client that supplier uses.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The diff of the files chosen in the working tree view: staged against HEAD in staged mode, else the working tree against HEAD.
 */
public final class WorkingTreeDiffView extends FileDiffView {
    /**
     * Kept beside the superclass copy so the diff supplier can open a git client for the selected
     * repository.
     */
    @NotNull
    private final CommandEnvironment commandEnvironment;

    public WorkingTreeDiffView(@NotNull List<?> accounts, @NotNull CommandEnvironment commandEnvironment, @NotNull DiffSettings diffSettings,
                               @NotNull TextSettings textSettings, @NotNull TaskRunner taskRunner, @NotNull UiContext uiContext, @NotNull List<?> providers,
                               @NotNull TextComponentSettings encodingSettings, @NotNull FileTableSettings fileSettings, @NotNull IssueLinker issueLinker,
                               @NotNull CommitSettings commitSettings, @NotNull ContextMenu contextMenu, @NotNull NotificationManager notifier,
                               @NotNull Composite parent) {
        super(accounts, commandEnvironment, diffSettings, textSettings, taskRunner, uiContext, providers, encodingSettings, fileSettings, issueLinker,
              commitSettings, contextMenu, notifier, parent);
        this.commandEnvironment = commandEnvironment;
    }

    /** Follows the selection of the working tree view. */
    public void attachTo(@NotNull WorkingTreeView view) {
        // The listener reads the view's selection when it fires, so each change replaces the shown
        // diff.
        view.addSelectionListener(() -> setSelection(view.getSelection()));
    }

    public void setSelection(@Nullable WorkingTreeSelection selection) {
        if (selection == null) {
            // A null selection passes no repository and no paths.
            showDiff(null, List.of(), "diff");
            return;
        }
        final RepoRef repository = selection.getRepository();
        // git diff HEAD leaves untracked files out and fails before the first commit: such files show as added
        final Model model = repository instanceof RepoNode node ? node.getModel() : null;
        final List<String> added = new ArrayList<>();
        // The list starts with two fixed arguments: the revision option chosen by the staged mode,
        // then the "--" separator. Tracked paths are appended after them.
        final List<String> changed = new ArrayList<>(List.of(selection.isStagedMode() ? "--cached" : "HEAD", "--"));
        for (WorkingTreeSelection.Entry entry : selection.getItems()) {
            // && binds tighter than ||, so an entry is new when it is untracked, or when a model
            // is known and has no HEAD id.
            final boolean isNew = entry.workingTreeState() == WorkingTreeState.UNTRACKED || model != null && model.getHeadId() == null;
            (isNew ? added : changed).add(entry.path().toPortableString());
        }
        // The paths handed to showDiff come from getFiles, while the diffed paths come from
        // getItems.
        final List<String> paths = selection.getFiles().stream().map(FilePath::toPortableString).toList();
        showDiff(repository.getPath(), paths, () -> {
            final StringBuilder diff = new StringBuilder();
            // The client is closed once both the tracked and the new-file diffs are read.
            try (GitRepository git = commandEnvironment.createClientEnvironment(repository)) {
                // More than the two leading arguments means at least one tracked path was chosen:
                // ["HEAD", "--", "a.txt"] has size 3 and runs, while ["HEAD", "--"] alone is
                // skipped.
                if (changed.size() > 2) {
                    // Output lines are joined with newlines plus a trailing one, so the new-file
                    // diffs appended next start on their own line.
                    diff.append(String.join("\n", GitOutput.lines(git.getGitExecutable(), repository.getPath(), "diff", changed.toArray(String[]::new)))).append('\n');
                }
                for (String path : added) {
                    // Each new file gets its own call, with the largest int as the size argument,
                    // and its bytes are decoded as UTF-8.
                    diff.append(new String(git.createPushOperations().getDiffForNewFile(FilePath.of(path), Integer.MAX_VALUE), StandardCharsets.UTF_8));
                }
            }
            return diff.toString();
        });
    }
}
