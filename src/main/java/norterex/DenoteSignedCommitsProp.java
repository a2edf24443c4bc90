/*
 * Declares a boolean setting, on by default, with an older alternate key, controlling whether
 * signed commits get an icon in the log graph.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
		key = "log.graph.draw.denoteSignedCommits",
		def = true,
		needsRestart = false,
		alternates = {
				"log.graph.denoteSignedCommits",
		},
		desc = "By default, NorteRex will denote signed commits by a specific icon. To skip this icon, set this option to `false`."
)
class DenoteSignedCommitsProp extends BooleanProperty {
}
