/*
 * Declares a boolean setting for coloring graph lines by ref; it is on by default and needs no
 * restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class ColorByRefProp extends @QPropDescB(
    key = "log.graph.draw.colorByRef",
    def = true,
    needsRestart = false,
    desc = "Set to `true` to color the lines of the graph by the ref they lead to"
) BooleanProp {
}
