/*
 * Declares, through its annotation, a boolean setting for showing GPG signature status on graph
 * refs. It is on by default and needs no restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
		key = "log.graph.showSignatureStatus",
		def = true,
		needsRestart = false,
		desc = "Whether the refs of the graph show the status of their GPG signatures."
)
class ShowSignatureStatusProp extends BooleanProperty {
}
