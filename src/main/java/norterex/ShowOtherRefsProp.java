/*
 * Declares a boolean setting, off by default, with an older alternate key, for showing Other refs
 * in the log graph; it sets no needsRestart value.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
		key = "log.graph.ref.showOther",
		def = false,
		alternates = {
				"log.graph.showOtherRefs",
		},
		desc = "Set to `true` to show *Other* refs in the Log graph even if not explicitly selected in the *Branches* view."
)
class ShowOtherRefsProp extends BooleanProperty {
}
