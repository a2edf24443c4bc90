/*
 * Boolean setting, default true, that turns overlap calculation for commits on without a restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class OverlapEnabledProp extends @QPropDescB(
    key = "log.graph.overlap.enabled",
    def = true,
    needsRestart = false,
    desc = "Set to `true` to enable overlap calculations for commits"
) BooleanProp {
}
