/*
 * Background job that hands an LfsPruneTask for the stored repository to the environment's task
 * runner, with the label LFS Prune.
 */
package norterex;

class LfsPruneJob extends BackgroundTask {
    final ActionEnvironment context;
    final Model repository;

    LfsPruneJob(final ActionEnvironment context, final Model repository) {
        this.context = context;
        this.repository = repository;
    }

    @Override
    protected void run() {
        this.context.getTaskRunner().runTask(new LfsPruneTask(this, this.repository), new TaskOptions("LFS Prune"));
    }
}
