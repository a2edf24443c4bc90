/*
 * Runs after the clean dialog closes. It reads the chosen mode and directory flag from the dialog
 * and hands a CleanOperation to the refresh sink. A fresh task-options object goes with it, which
 * the operation uses for status.
 */
package norterex;

import com.miratra.norterex.AppContext;

class CleanTask extends BackgroundTask {
    final CleanDialog dialog;
    final RefreshSink runner;
    final Model operationTarget;
    final UiContext nj;
    final AppContext context;

    CleanTask(CleanDialog cleanDialog, RefreshSink runner, Model operationTarget, UiContext nj, AppContext app) {
        this.dialog = cleanDialog;
        this.runner = runner;
        this.operationTarget = operationTarget;
        this.nj = nj;
        this.context = app;
    }

    @Override
    protected void run() {
        // Both values are set only by the dialog's saveSettings, so run must come after it.
        CleanMode cleanType = this.dialog.getCleanType();
        boolean deleteDirectories = this.dialog.isDeleteDirectories();

        final TaskOptions options = new TaskOptions("Clean Working Tree");
        final CleanOperation cleanOperation =
            new CleanOperation(this, this.operationTarget, cleanType, deleteDirectories, options);
        this.runner.runOperation(cleanOperation, options);
    }
}
