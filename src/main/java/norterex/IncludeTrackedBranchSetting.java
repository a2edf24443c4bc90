/*
 * Boolean setting, on by default and applied without restart, that LogRootManager also requires
 * before it maps HEAD to its tracked upstream commit.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class IncludeTrackedBranchSetting extends @QPropDescB(
    key = "log.graph.refresh.includeTrackedRemoteBranchForHead",
    def = true,
    needsRestart = false,
    alternates = "log.graph.includeTrackedRemoteBranchForHead",
    desc =
        "By default, NorteRex will include include the HEAD's tracked branch when 'Include Tracked Remote Branches' option is set. To not include this branch, set this option to `false`." ) BooleanProperty
{
}
