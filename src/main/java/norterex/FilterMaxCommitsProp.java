/*
 * Declares an integer setting capping how many commits load while filtering, default 1000, with an
 * older alternate key accepted.
 */
package norterex;

import norterex.PropertyBase;
import com.miratra.q.core.prop.QPropDescI;

@QPropDescI(
		key = "log.graph.filter.maxCommits",
		def = 1000,
		needsRestart = false,
		alternates = {
				"log.graph.maxFilteredCommits",
		},
		desc = "The maximum number of commits to load when filtering. Too high values risk an out-of-memory-error."
)
class FilterMaxCommitsProp extends PropertyBase {
}
