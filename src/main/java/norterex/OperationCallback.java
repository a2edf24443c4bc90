/*
 * Callback that OperationRunnable hands to an OperationTask; it reads the task's state to choose
 * how repositories are opened for the launcher's frame.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

class OperationCallback extends BackgroundTask {

    final OperationTask operation;
    final OperationRunnable launcher;

    OperationCallback(OperationRunnable runnable, OperationTask task) {
        launcher = runnable;
        operation = task;
    }

    /**
     * The task's result becomes the welcome-dialog setting before the base handling runs.
     */
    @Override
    public void handleOption(int action) {
        this.launcher.projectSettings.setShowWelcomeDialog(this.operation.getResult());
        super.handleOption(action);
    }

    @Override
    protected void runAction() {
        // The checks run in order: open directly, else use the fallback opener while the task is
        // busy, else move the task's repositories.
        if (this.operation.shouldOpenDirectly()) {
            this.launcher.owner.context.getOpener().open(this.launcher.frame, (Path) null);
        } else if (this.operation.isBusy()) {
            this.launcher.owner.context.getFallbackOpener().open(null, this.launcher.frame);
        } else {
            Set paths = this.operation.getRepositories();
            this.launcher.owner.moveRepositories(paths, this.launcher.frame, null, false, false);
        }
    }
}
