/*
 * Background step of a clean. It asks Git which files the chosen mode and directory flag would
 * remove, and shows a notice if there are none. Otherwise it asks the user to confirm that list,
 * and only then deletes the files and refreshes the model node. The confirmation dialog takes its
 * UI context and settings from the owning CleanTask.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CleanOperation extends AbstractOperation {
    final CleanMode cleanType;
    final boolean deleteDirectories;
    /**
     * Status display for the task; it is cleared to null whenever the operation ends without
     * deleting.
     */
    final TaskOptions progress;
    final CleanTask parentTask;

    CleanOperation(CleanTask parentTask, RepoRef repoRef, CleanMode cleanType, boolean deleteDirectories,
                   TaskOptions options) {
        super(repoRef);
        this.parentTask = parentTask;
        this.cleanType = cleanType;
        this.deleteDirectories = deleteDirectories;
        this.progress = options;
    }

    @Override
    @Nullable
    protected Result execute(@NotNull NodeHandle nodeHandle, @NotNull GitRepository gitRepository,
                             @NotNull CommandOutputSink commandOutputSink, @NotNull ModelNotifier modelNotifier,
                             @NotNull Monitor monitor, @NotNull CancelToken cancelToken)
        throws GitException {
        LOG.info("Clean " + nodeHandle + " (type=" + this.cleanType + ";directories=" + this.deleteDirectories + ")");
        CleanCommand cleanCommand = gitRepository.createSubmoduleOperations();
        final List<String> data = cleanCommand.listCleanable(this.cleanType, this.deleteDirectories,
                                                             commandOutputSink.getOutputMode());
        // With nothing to delete, the returned Result shows an informational dialog on success
        // instead of asking for confirmation.
        if (data.isEmpty()) {
            this.progress.setStatus(null);
            return new Result() {
                @Override
                public void handleSuccess(UiContext nk) {
                    LicenseDialog dialog = LicenseDialog.create("sgCleanNoFilesFound", "Clean Working Tree",
                                                                "No files found to be deleted.",
                                                                "Your repository only seems to contain tracked files.",
                                                                false, nk);
                    dialog.open(Gravity.CENTER);
                }
            };
        } else {
            final UiContext nj = parentTask.nj;
            final AppContext context = this.parentTask.context;
            // The dialog is built inside the supplier passed to UiRunner.confirm, and the answer
            // decides whether anything is deleted.
            boolean confirmed = UiRunner.confirm(() -> {
                SkippableConfirmDialog dialog = new ConfirmDialogModel(
                    this, data, "sgCleanDeleteFiles", "Clean Working Tree",
                    "Do you want to delete these files?", "Git reported following files and directories to be deleted:",
                    "Delete Files",
                    nj);
                // The option's initial state comes from the app's show-confirmation setting.
                dialog.setOption("clean.confirmation", 500,
                                 context.getDialogSettings().isShowConfirm());
                return dialog;
            });
            if (!confirmed) {
                this.progress.setStatus(null);
                return null;
            }

            // Deletion uses the same mode and flag as the listing, so the request matches the list
            // the user confirmed.
            cleanCommand.clean(cleanType, deleteDirectories, commandOutputSink.getOutputMode());
            modelNotifier.notifyChanged(nodeHandle, AccessMode.REFRESH, false);
        }
        return null;
    }
}
