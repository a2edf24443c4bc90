/*
 * Comma-separated setting log.squash.prefixesToIgnore, default "fixup!,squash!", whose entries
 * stripAllPrefixes removes from messages in order.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class SquashPrefixesProp extends @QPropDescS(needsRestart = false, desc = "Configures commit messages prefixes " +
  "which are eligible for squashing together.", def = "fixup!,squash!", key = "log.squash.prefixesToIgnore") StringProperty {
}
