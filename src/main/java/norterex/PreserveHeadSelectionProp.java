/*
 * Declares a boolean setting, true by default, that keeps the HEAD node selected when working-tree
 * auto-selection is off.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
		key = "log.graph.wt.preserveHeadSelection",
		def = true,
		needsRestart = false,
		desc = "Defines whether the HEAD node selection should be preserved (only applicable if `log.graph.wt.autoSelection` is disabled)."
)
class PreserveHeadSelectionProp extends BooleanProperty {
}
