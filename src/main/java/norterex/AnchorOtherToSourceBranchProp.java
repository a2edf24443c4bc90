/*
 * Declares an experimental boolean setting, off by default and applied without restart, that moves
 * otherwise unmatched pull requests to their source branch.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class AnchorOtherToSourceBranchProp extends @QPropDescB(
    key = "standard.pullRequest.anchorOtherToSourceBranch",
    def = false,
    experimental = true,
    needsRestart = false,
    desc = "Set to `true` to display intra-repository pull requests for which " +
        "no other rules apply attached to the source instead of the target branch."
) BooleanProperty {
}
