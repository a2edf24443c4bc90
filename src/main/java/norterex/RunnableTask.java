/*
 * Runs the given runnable as the work of a background task.
 */
package norterex;

class RunnableTask extends BackgroundTask
{
  final Runnable action;

  RunnableTask(final BaseRepositoryFrame frame, final Runnable action)
  {
    this.action = action;
  }

  @Override
  protected void execute()
  {
    action.run();
  }
}
