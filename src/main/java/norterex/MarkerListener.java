package norterex;

import java.util.Collection;

public interface MarkerListener
{
	void addMarkers(MarkerOwner channel, Collection markers);

	void removeMarkers(MarkerOwner channel, Collection markers);
}
