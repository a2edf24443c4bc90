/*
 * Declares a boolean setting, off by default and applied without restart, under key
 * gitflow.tagLastReleaseCommitInsteadOfMaster.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class TagLastReleaseCommitOption
        extends @QPropDescB(key = "gitflow.tagLastReleaseCommitInsteadOfMaster", def = false, needsRestart = false, desc = "Set the option to `true` to make NorteRex tag the last release commit instead of the subsequent merge commit on master when finishing a Git-Flow release.") BooleanProperty {
}
