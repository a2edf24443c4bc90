/*
 * Builds an OperationTask from the owner's repository context, its default queue and the frame's
 * type. It then executes the task with an OperationCallback that reads the frame, settings and
 * owner back from this runnable.
 */
package norterex;

class OperationRunnable implements Runnable {

    final BaseRepositoryFrame frame;
    final ProjectSettings projectSettings;
    final MainFrameController owner;

    OperationRunnable(MainFrameController owner, BaseRepositoryFrame frame, ProjectSettings projectSettings) {
        this.owner = owner;
        this.frame = frame;
        this.projectSettings = projectSettings;
    }

    @Override
    public void run() {
        OperationTask task = new OperationTask(this.owner.repoModel.getContext(), this.owner.repoModel.getServices().getQueue().getDefault(), this.frame.getType());
        task.execute(new OperationCallback(this, task));
    }
}
