package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

/**
 * Declares the string setting log.graph.draw.iconSigned with three allowed placements, defaulting
 * to inFrontOfAuthor and not needing a restart.
 */
@QPropDescS(
		key = "log.graph.draw.iconSigned",
		def = "inFrontOfAuthor",
		needsRestart = false,
		options = "beforeMessage,afterMessage,inFrontOfAuthor",
		desc = "This option impacts the placement of the signed icon."
)
class IconSignedPlacementProp extends StringProperty {
}
