/*
 * A boolean setting whose key, default of true, restart need and description all come from the
 * type annotation.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class SameRepositoryProp
		extends com.miratra.q.core.prop.@QPropDescB(key = "log.refreshSameRepository", def = true, needsRestart = false, desc = "If set to `true`, a refresh of a repository also refreshes the Log when it shows another part of the same repository.") BooleanProp
{
}
