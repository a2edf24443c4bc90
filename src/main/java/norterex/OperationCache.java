/*
 * Holds run finders by author identity in a live HashMap; buildPlan locks this object around its
 * use.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

class OperationCache {

	private final Map<AuthorIdentity,RecentRunFinder> cache = new HashMap<>();

	public Map<AuthorIdentity,RecentRunFinder> getCache() {
		return cache;
	}
}
