/*
 * Boolean setting, false by default and applied without a restart, that sets whether the
 * delete-from-remote option starts out checked.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class PreselectDeleteFromRemoteProp extends @QPropDescB(
    key = "branches.delete.preselectDeleteFromRemote",
    needsRestart = false,
    def = false,
    desc = "When deleting a branch or tag, a confirmation dialog is shown. This option defines whether the 'Delete from remote' option will be preselected."
) BooleanProperty {
}
