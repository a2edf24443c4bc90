/*
 * Declares an experimental boolean setting, false by default and applied without a restart, that
 * lets Pull run on a dirty working tree.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class AllowDirtyWorkingTreeProp
		extends com.miratra.q.core.prop.@QPropDescB(
				key = "standard.pull.allowDirtyWt",
				def = false,
				needsRestart = false,
				experimental = true,
				desc = "If this option is set to `true` Pull will be applicable even if the working tree is dirty."
		) BooleanProperty {
}
