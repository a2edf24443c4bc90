/*
 * Background task that just runs the Runnable it was given.
 */
package norterex;

class RunnableCallback
  extends BackgroundTask
{
    final Runnable callback;

    RunnableCallback( Runnable runnable )
    {
        this.callback = runnable;
    }

    @Override
    protected void execute()
    {
        this.callback.run();
    }
}
