package norterex;

import norterex.PropertyBase;
import com.miratra.q.core.prop.QPropDescI;

/**
 * Property which specifies the number of commits, which will be traversed
 * in order to detect whether ref log commits are reachable from HEAD.
 */
class RefLogInHeadLimitProp extends @QPropDescI (
		key = "standard.refLog.inHeadCommitDetectionLimit",
		def = 1000,
		needsRestart = false,
		desc = "Specifies the maximum number of commits which will be traversed to detect whether a reflog commit is contained in the HEAD commit."
) PropertyBase
{
}
