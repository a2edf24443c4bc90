/*
 * Debug boolean setting stored under debug.log.graph.skipDrawingGraph, default false, taking
 * effect without restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class SkipDrawingGraphProperty
    extends @QPropDescB(
        key = "debug.log.graph.skipDrawingGraph",
        def = false,
        needsRestart = false,
        desc = "Internal debug property") BooleanProperty {
}
