/*
 * Boolean setting, off by default and applied without restart, that turns on the abbreviated SHA
 * shown in reflog entries.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class PrefixShaOption extends @QPropDescB(
    key = "standard.reflog.prefixShortSha",
    def = false,
    needsRestart = false,
    desc = "Set this option to `true` to include the SHA in the Reflog display."
) BooleanProp {
}
