/*
 * One-shot delayed task whose tick clears the busy state of the action owned by its listener.
 */
package norterex;

class BusyDelayTimer extends DelayedTask
{
	final BusyStateListener listener;

	BusyDelayTimer(BusyStateListener listener, int delayMs, boolean repeat, CallbackExecutor callbackExecutor)
	{
		super(delayMs, repeat, callbackExecutor);
		this.listener = listener;
	}

	@Override
	protected void onTick()
	{
		this.listener.action.setBusy(false);
	}
}
