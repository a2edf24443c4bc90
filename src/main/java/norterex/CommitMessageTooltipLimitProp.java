/*
 * Declares an integer setting capping the commit message length shown in tooltips, default 1024
 * and maximum 4096, applied without restart.
 */
package norterex;

import norterex.PropertyBase;
import com.miratra.q.core.prop.QPropDescI;

@QPropDescI(
		key = "log.graph.tooltip.commitMessageLimit",
		max = 4096,
		def = 1024,
		needsRestart = false,
		alternates = {
				"log.graph.commitMessageToolTipLimit",
		},
		desc = "The maximum commit message length displayed in the tooltip."
)
class CommitMessageTooltipLimitProp extends PropertyBase {
}
