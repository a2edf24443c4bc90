/*
 * Boolean setting, false by default and needing no restart, that lets canRemove allow notes not
 * marked deletable.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class RemoveAllNotesProperty extends @QPropDescB(
    key = "gitnotes.allowRemovingAllNotes",
    def = false,
    needsRestart = false,
    desc = "Set to `true` to allow the removal of all types of Git notes.") BooleanProperty { }
