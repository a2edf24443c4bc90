/*
 * Declares an experimental boolean setting, off by default and applied without restart, that moves
 * assigned pull requests to their source branch.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class AnchorAssignedToSourceBranchProp extends @QPropDescB(
    key = "standard.pullRequest.anchorAssignedToSourceBranch",
    def = false,
    experimental = true,
    needsRestart = false,
    desc = "Set to `true` to display intra-repository pull requests assigned to " +
        "the current user attached to the source instead of the target branch."
) BooleanProperty {
}
