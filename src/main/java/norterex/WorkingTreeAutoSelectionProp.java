/*
 * Declares a boolean setting, on by default and applied live, for auto-selecting the Working Tree,
 * Index or HEAD node; an older alternate key is accepted.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
		key = "log.graph.wt.autoSelection",
		def = true,
		needsRestart = false,
		alternates = {
				"log.graph.workingTreeAutoSelection"
		},
		desc = "Defines whether the Working Tree, Index or HEAD node should be auto-selected in certain cases."
)
class WorkingTreeAutoSelectionProp extends BooleanProperty {
}
