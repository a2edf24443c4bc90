/*
 * Declares a boolean option, off by default and applied without restart, choosing between inline
 * ahead/behind counts and the right-side badge.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
		key = "branchBrowser.showClassicAheadBehindNumbers",
		def = false,
		needsRestart = false,
		desc = "If this option is set to `true`, the local branch's tracking information is shown with *4><5*. If it is set to `false`, it will be shown as *+4 -5* at the right side."
)
class ClassicAheadBehindProp extends BooleanProperty {
}
