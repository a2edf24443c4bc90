/*
 * Adapts a Runnable to a BackgroundTask whose execute just runs it.
 */
package norterex;

class RunnableCommand extends BackgroundTask {

  final Runnable runnable;

  RunnableCommand(Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  protected void execute() {
    this.runnable.run();
  }
}
