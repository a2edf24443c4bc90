/*
 * Boolean setting log.refreshHiddenRepositories, default false and taking effect without restart,
 * declared by the annotation on its type.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class MultiWindowProp
		extends com.miratra.q.core.prop.@QPropDescB(key = "log.refreshHiddenRepositories", def = false, needsRestart = false, desc = "If set to `true`, the Log refreshes a repository at once even when it is not the one shown.") BooleanProp
{
}
