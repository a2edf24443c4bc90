package norterex;

/**
 * Progress wrapper that reports cancellation once the controller is disposed.
 */
class CancellableTask extends AbstractProgressWrapper {

  final RepositoryController controller;

  CancellableTask(RepositoryController controller, Progress progress) {
    super(progress);
    this.controller = controller;
  }

  @Override
  public boolean isDisposed() {
    return controller.disposed;
  }

  @Override
  public void reset() {
    super.reset();

    controller.fileWatcher.invalidate();
  }

  @Override
  public boolean isCancelled() {
    return controller.disposed || super.isCancelled();
  }
}
