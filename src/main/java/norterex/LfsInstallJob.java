/*
 * Background job that hands an LfsInstallTask for the stored repository to the environment's task
 * runner, with the label LFS Install.
 */
package norterex;

class LfsInstallJob extends BackgroundTask {
    final ActionEnvironment context;
    final Model repository;

    LfsInstallJob(final ActionEnvironment context, final Model repository) {
        this.context = context;
        this.repository = repository;
    }

    @Override
    protected void run() {
        this.context.getTaskRunner().runTask(new LfsInstallTask(this, this.repository), new TaskOptions("LFS Install"));
    }
}
