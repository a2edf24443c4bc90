/*
 * Declares a boolean preference, default false and applied without a restart, that makes bold
 * graph dots keep the inner hole of plain dots. An older alternate key is also accepted.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class DotBoldHoleProp extends com.miratra.q.core.prop.@QPropDescB(
    key = "log.graph.draw.dotBoldWithInnerHole",
    def = false,
    needsRestart = false,
    alternates = {
        "log.graph.dot.drawBoldWithInnerHole"
    },
    desc = "If set to `true` the Log Graph will show 'bold' dots with same inner hole as plain dots.") BooleanProp {
}
