/*
 * Debug boolean setting stored under debug.log.graph.skipPreparingText, default false, taking
 * effect without restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class SkipPreparingTextProperty
    extends @QPropDescB(
        key = "debug.log.graph.skipPreparingText",
        def = false,
        needsRestart = false,
        desc = "Internal debug property") BooleanProperty {
}
