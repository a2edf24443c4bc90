package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ties a view cache to the anchors of the graph.
 */
public final class ViewCacheHelper {
	private ViewCacheHelper () {
	}

	/** Drops the cached values whenever the anchors change. */
	public static void attach (@NotNull ViewCache cache, @NotNull GraphAnchors anchors) {
		anchors.addListener (source -> cache.clear ());
	}
}
