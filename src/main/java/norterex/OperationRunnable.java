package norterex;

class OperationRunnable implements Runnable {

    final BaseRepositoryFrame request;
    final ProjectSettings callback;
    final MainFrameController owner;

    OperationRunnable(MainFrameController owner, BaseRepositoryFrame request, ProjectSettings callback) {
        this.owner = owner;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        OperationTask task = new OperationTask(this.owner.repoModel.getContext(), this.owner.repoModel.getServices().getQueue().getDefault(), this.request.getType());
        task.execute(new OperationCallback(this, task));
    }
}
