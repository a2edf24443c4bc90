/*
 * Removes a worktree whose path differs from the model's current path. isEnabled requires a
 * selected file status, a model, a worktree and differing paths. perform runs performRemoval,
 * which reports a worktree error in a dialog or passes both paths on. The passed callback queues a
 * RemoveWorktreeTask only when the manager has the current path registered. canRemove is a
 * separate check that refuses when the worktree is open in another window.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.nio.file.Path;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

public final class WorktreeRemoveAction extends ConfigAction {
    public static void performRemoval(@NotNull Model model, @NotNull ActionEnvironment environment, @NotNull BiConsumer<Path, Path> consumer) {
        Worktree worktree = model.getWorktree();
        if (worktree == null) {
            return;
        }

        String error = worktree.getError();
        if (error != null) {
            // A worktree in an error state is reported with its details and the support contact,
            // and nothing is removed.
            LicenseDialog.createWarning("sgWorktreeRemoveStateError", "Remove Worktree", "The worktree state contains an error!", "Details: " + error + '\n' + '\n' + "If in doubt, please contact " + AppInfo.getSupportContact() + '.', false, environment.getUiContext()).open(Gravity.DEFAULT);
            return;
        }

        Path worktreePath = worktree.getPath();
        Path currentPath = model.getPath();

        // The current path may not be the worktree being removed; isEnabled already disables the
        // action in that case.
        Asserts.check(!worktreePath.equals(currentPath));

        consumer.accept(worktreePath, currentPath);
    }

    public static boolean canRemove(@NotNull Path worktreePath, @NotNull RepositoryRegistry repositoryRegistry, @NotNull UiContext uiContext) {
        FileStatus status = repositoryRegistry.getStatus(worktreePath);
        // Refuses only when the status says the worktree is open elsewhere and not here; a missing
        // status allows removal.
        if (status != null && status.isOpen() && !status.isOpenHere()) {
            LicenseDialog.createInformation("sgWorktreeRemoveCloseInOther", "Remove Worktree", "Please close the worktree in all other windows before removing it.", "The worktree only can be removed if it is not open in any other NorteRex window.", false, uiContext).open(Gravity.DEFAULT);
            return false;
        }

        return true;
    }

    public static void scheduleRemove(@NotNull RepoRef mainRepoRef, @NotNull Path currentPath, @NotNull Path worktreePath, @NotNull ActionEnvironment environment, @NotNull WorktreeManager worktreeManager) {
        // An unregistered current path ends the call silently, with no task and no message.
        if (!worktreeManager.isRegistered(currentPath)) {
            return;
        }

        environment.getTaskQueue().submit(new RemoveWorktreeTask(mainRepoRef, currentPath, worktreePath, worktreeManager), new TaskOptions("Remove Worktree"));
    }

    @NotNull
    private final WorktreeManager worktreeFilter;

    public WorktreeRemoveAction(@NotNull WorktreeManager worktreeFilter, RepositoryActionHost repositoryHost, AppContext envAccessor) {
        super(repositoryHost, envAccessor);

        this.worktreeFilter = worktreeFilter;
    }

    @Override
    public boolean isEnabled(@NotNull ActionEvent event) {
        FileStatus selection = event.getSelection().getFileStatus();
        if (selection == null) {
            return false;
        }

        Model model = event.getModel();
        if (model == null) {
            return false;
        }

        Worktree worktree = model.getWorktree();
        if (worktree == null) {
            return false;
        }

        Path currentPath = model.getPath();
        Path worktreePath = worktree.getPath();

        return !worktreePath.equals(currentPath);
    }

    @Override
    public void perform(@NotNull ActionEvent event) {
        FileStatus selection = event.getSelection().getFileStatus();
        if (selection == null) {
            return;
        }

        Model model = event.getModel();
        if (model == null) {
            return;
        }

        // The model serves as the main repository reference for the queued task.
        performRemoval(model, actionEnvironment, (worktreePath, currentPath) -> scheduleRemove(model, currentPath, worktreePath, actionEnvironment, worktreeFilter));
    }
}
