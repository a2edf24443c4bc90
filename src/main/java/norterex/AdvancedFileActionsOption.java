/*
 * Declares a boolean preference that defaults to false, applies without a restart and is described
 * as enabling advanced toggle actions for modified files.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class AdvancedFileActionsOption extends @QPropDescB(
		key = "standard.files.showAdvancedToggleActions",
		def = false,
		needsRestart = false,
		desc = "Set this option to `true` to include advanced toggle-actions for modified files."
) BooleanProperty {
}
