/*
 * Declares a string setting that chooses whether commits read while filtering the log graph are
 * cached, defaulting to auto; the older key log.graph.filterCommitCache is accepted as an
 * alternate, and changes apply without a restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

@QPropDescS(
		key = "log.graph.filter.commitCache",
		def = "auto",
		needsRestart = false,
		alternates = {
				"log.graph.filterCommitCache",
		},
		desc = "When filtering commits in the Log graph, it's usually necessary to read all commits from the repository. For most small and medium-sized repositories, it's fine to cache these commits for subsequent filtering to perform much faster. For large repositories, filtering these commits might require too much memory. By default, NorteRex will decide whether to cache or not based on the repository size (`auto`). To force caching commits always, set to `always`, to never cache commits set to `never`."
)
class CommitCacheFilterProp extends StringProperty {
}
