/*
 * Declares the integer overlap cache size property, counted in branches: default 50, minimum 1, no
 * restart needed.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class OverlapCacheSizeProp extends @QPropDescI(
		key = "log.graph.overlap.cacheSize",
		desc = "Cache size of overlap function, specified as number of cached branches",
		def = 50,
		min = 1,
		needsRestart = false
) IntProperty {
}
