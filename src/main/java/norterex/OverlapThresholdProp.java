/*
 * Declares the integer threshold that separates slight from strong overlap: default 50, maximum
 * 100, no restart needed.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class OverlapThresholdProp extends @QPropDescI(
		key = "log.graph.overlap.intersectionThreshold",
		desc = "Threshold for overlap calculation to determine slight\\/strong overlap",
		def = 50,
		max = 100,
		needsRestart = false
) IntProperty {
}
