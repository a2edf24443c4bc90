/*
 * Declares a boolean setting, off by default and applied without restart, under key
 * gitflow.tagLastHotfixCommitInsteadOfMaster.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class TagLastHotfixCommitOption
        extends @QPropDescB(key = "gitflow.tagLastHotfixCommitInsteadOfMaster", def = false, needsRestart = false, desc = "Set the option to `true` to make NorteRex tag the last hotfix commit instead of the subsequent merge commit on master when finishing a Git-Flow hotfix.") BooleanProperty {
}
