/*
 * Declares an integer setting limiting how many commits a log graph refresh handles, default
 * 100000, with an older alternate key.
 */
package norterex;

import norterex.PropertyBase;
import com.miratra.q.core.prop.QPropDescI;

@QPropDescI(
		key = "log.graph.refresh.commitLimit",
		def = 100000,
		needsRestart = false,
		alternates = {
				"log.graph.refreshCommitLimit",
		},
		desc = "The maximum number of commits which will be refresh in the Log graph (for performance reasons)."
)
class RefreshCommitLimitProp extends PropertyBase {
}
