/*
 * Forwards busy-state and message callbacks to each listener registered on the host, in the order
 * the host's listener collection iterates.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ListenerBroadcaster implements RefreshCallback {

	final DialogHost owner;

	ListenerBroadcaster( DialogHost owner ) {
		this.owner = owner;
	}

	@Override
	public void onBusyChanged( boolean b ) {
		for( RefreshCallback listener : owner.listeners ) {
			listener.onBusyChanged( b );
		}
	}

	@Override
	public void onMessage( @NotNull String text, boolean replaceLast ) {
		for( RefreshCallback listener : owner.listeners ) {
			listener.onMessage( text, replaceLast );
		}
	}
}
