/*
 * Turns a confirmed discard dialog into one repository task over the paths of the selected
 * changes, then hands that task to the owning handler to run.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Discards the files chosen in the discard dialog once it is confirmed: back to HEAD or the Index state, or into a stash.
 */
final class DiscardDialogCallback extends BackgroundTask {
    @NotNull
    private final DiscardCommandHandler owner;
    @NotNull
    private final DiscardCommand dialog;

    DiscardDialogCallback(@NotNull DiscardCommandHandler owner, @NotNull DiscardCommand dialog, boolean canReset) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirm() {
        final FileSelection selection = dialog.getSelection();
        // With no selection there is nothing to discard, so no task is made and the handler is not
        // called.
        if (selection == null || selection.isEmpty()) {
            return;
        }
        final List<FilePath> paths = selection.getChanges().stream().map(FileChange::getPath).toList();
        final RepoRef repo = owner.repoModel.getRepository();
        final RepositoryTask task;
        // Stashing is tested before the HEAD reset, so it wins if both are set. The fallback runs
        // checkout on the paths, which restores them from the index.
        if (dialog.isStashed()) {
            task = new FileRestoreTask(repo, List.of("stash", "push"), paths);
        } else if (dialog.isResetToHead()) {
            task = new DiscardTask(paths, owner.host.getServices(), repo, owner.repoModel.getPath());
        } else {
            task = new FileRestoreTask(repo, List.of("checkout"), paths);
        }
        owner.runDiscardTask(task, false);
    }
}
