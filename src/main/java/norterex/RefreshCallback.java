package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Callback interface for receiving refresh status updates and busy state notifications.
 */
public interface RefreshCallback
{
	/**
	 * Called when a status message is produced during a refresh.
	 *
	 * @param message the status message
	 * @param minor   whether the message is minor
	 */
	default void onMessage (@NotNull String message, boolean minor)
	{
	}

	/**
	 * Called when the busy state changes.
	 *
	 * @param busy true if the refresh is busy, false if idle
	 */
	default void onBusyChanged (boolean busy)
	{
	}
}
