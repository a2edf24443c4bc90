/*
 * Progress wrapper that takes its disposed state from the frame and asks the frame's status bar
 * for an update after each reset.
 */
package norterex;

class WorkingTreeWindowAdapter extends AbstractProgressWrapper {
  final WorkingTreeFrame frame;
  
  WorkingTreeWindowAdapter(WorkingTreeFrame frame, Progress displayDelegate) {
    super(displayDelegate);
    this.frame = frame;
  }

  @Override
  public boolean isDisposed() {
    return this.frame.isDisposed();
  }

  @Override
  public void reset() {
    super.reset();
    this.frame.outputStatusBar.scheduleUpdate();
  }
}
