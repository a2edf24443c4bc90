/*
 * Turns refresh messages into a debounced busy indicator. A true status marks the action busy at
 * once and stops any pending clear. A false status starts a one-shot 500 ms timer whose tick
 * clears the busy flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BusyStateListener implements RefreshCallback
{

	private final DelayedTask delayTimer;
	final CallbackExecutor callbackExecutor;
	final OpenInBrowserAction action;

	BusyStateListener(CallbackExecutor callbackExecutor, OpenInBrowserAction action)
	{
		this.callbackExecutor = callbackExecutor;
		this.action = action;
		this.delayTimer = new BusyDelayTimer(this, 500, false, this.callbackExecutor);
	}

	@Override
	public void onMessage(@NotNull String string, boolean status)
	{
		// Stopping the timer here matters: a clear still pending from an earlier false status
		// would otherwise undo this busy flag.
		if (status)
		{
			this.action.setBusy(true);
			this.delayTimer.stop();
		}
		else
			this.delayTimer.start();
	}
}
