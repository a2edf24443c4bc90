/*
 * Declares a boolean setting, on by default and applied without restart, controlling the '...'
 * marker on truncated commit messages in the log graph.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
		key = "log.graph.commitMessage.truncatedEllipsis",
		def = true,
		needsRestart = false,
		alternates = {
				"log.graph.commitMessageTruncatedEllipsis",
		},
		desc = "Set to `false` to turn off displaying '...' for truncated commit messages in the Log Graph."
)
class TruncatedEllipsisProp extends BooleanProperty {
}
