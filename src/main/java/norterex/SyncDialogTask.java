/*
 * Runs after the sync dialog is confirmed. It reads the checkbox state saved at close and queues a
 * SyncConfigTask on the task runner with the chosen model, the optional directory, the checkbox
 * state as the silent flag, and the environment's completion callback.
 */
package norterex;

import com.miratra.norterex.AppContext;

class SyncDialogTask extends BackgroundTask {
    final SyncSubmoduleDialog dialog;
    final ActionEnvironment context;
    final Model repository;
    final ContextRef directory;
    final AppContext treeModel;

    SyncDialogTask(SyncSubmoduleDialog dialog, ActionEnvironment context, Model repository, ContextRef directory, AppContext treeModel) {
        this.dialog = dialog;
        this.context = context;
        this.repository = repository;
        this.directory = directory;
        this.treeModel = treeModel;
    }

    @Override
    protected void execute() {
        // Read after the dialog has closed, from the value that onClose saved.
        boolean syncChecked = dialog.isSyncChecked();

        TaskOptions options = new TaskOptions(SubmoduleTexts.getSynchronizeSubmodulesTitle());
        context.getTaskRunner()
                .run(new SyncConfigTask(
                                repository, directory, syncChecked,
                                context.getCompletionCallback(), treeModel
                        ), options
                );
    }
}
