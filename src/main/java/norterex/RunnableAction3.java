package norterex;

class RunnableAction3 extends BackgroundTask
{
  final Runnable action;

  RunnableAction3(final BaseRepositoryFrame frame, final Runnable action)
  {
    this.action = action;
  }

  @Override
  protected void execute()
  {
    action.run();
  }
}
