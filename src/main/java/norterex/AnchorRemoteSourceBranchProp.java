/*
 * Declares an experimental boolean setting, off by default and applied without restart, that falls
 * back to the remote source branch when no local one exists.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class AnchorRemoteSourceBranchProp extends @QPropDescB(
    key = "standard.pullRequest.anchorToRemoteSourceBranchIfLocalBranchIsNotPresent",
    def = false,
    experimental = true,
    needsRestart = false,
    desc = "Set to `true` to display intra-repository pull requests at " +
        "the remote source branch if the local source branch is not present."
) BooleanProperty {
}
