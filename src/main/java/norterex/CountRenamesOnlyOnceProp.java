/*
 * Declares a boolean setting, true by default and applied without restart, that decides whether
 * renames count once in the total change count.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
		key = "refresh.countRenamesOnlyOnce",
		def = true,
		needsRestart = false,
		desc = "Set to `false` to count renames as separate changes when displaying the total change count."
)
class CountRenamesOnlyOnceProp extends BooleanProperty {
}
