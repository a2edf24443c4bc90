/*
 * Wraps a Progress so that it reports itself disposed and cancelled once the controller is closed,
 * and also clears the repository tab's progress whenever it is reset.
 */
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
    return controller.closed;
  }

  @Override
  public void reset() {
    super.reset();

    controller.repoTabPanel.resetProgress();
  }

  @Override
  public boolean isCancelled() {
    // Either a closed controller or a cancel on the wrapped progress counts as cancelled.
    return controller.closed || super.isCancelled();
  }
}
