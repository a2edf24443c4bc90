/*
 * Boolean setting, default false, for a separate equal-set overlap icon; applies without restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class OverlapEqualSetIconProp extends @QPropDescB(
    key = "log.graph.overlap.useEqualSetIcon",
    def = false,
    needsRestart = false,
    desc = "Set to `true` to display a separate icon for equal set overlap"
) BooleanProp {
}
