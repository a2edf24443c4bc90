/*
 * Callbacks that add or remove a collection of markers for a channel.
 */
package norterex;

import java.util.Collection;

public interface MarkerListener
{
	void addMarkers(Marker channel, Collection markers);

	void removeMarkers(Marker channel, Collection markers);
}
