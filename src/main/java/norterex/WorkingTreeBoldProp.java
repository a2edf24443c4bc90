/*
 * Declares an integer setting, default 1 and maximum 2, where 0 never, 1 only when changed and 2
 * always shows the Working Tree or Index node in bold.
 */
package norterex;

import norterex.PropertyBase;
import com.miratra.q.core.prop.QPropDescI;

@QPropDescI(
		key = "log.graph.draw.workingTreeInBold",
		def = 1,
		max = 2,
		needsRestart = false,
		alternates = {
				"log.graph.showWorkingTreeInBold",
		},
		desc = "Defines whether in the Log the Working Tree (or Index) node is shown in bold. 0=never, 1=only if changed, 2=always"
)
class WorkingTreeBoldProp extends PropertyBase {
}
