/*
 * Declares a boolean setting, off by default and applied live, for showing Git notes marked
 * invisible.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
		key = "gitnotes.showInvisibleNotes",
		def = false,
		needsRestart = false,
		desc = "Set to `true` to display Git notes marked as 'invisible'."
)
class ShowInvisibleNotesProp extends BooleanProperty {
}
