/*
 * Boolean setting, default false, for a separate subset overlap icon; applies without restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class OverlapSubsetIconProp extends @QPropDescB(
    key = "log.graph.overlap.useSubsetIcon",
    def = false,
    needsRestart = false,
    desc = "Set to `true` to display a separate icon for subset overlap"
) BooleanProp {
}
