/*
 * Declares the group limit setting, default 10 and changeable without restart, which
 * TagGroupingOptions reads when it is built without an explicit limit.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

@QPropDescI(
    key = "taggrouping.groupCanonicalLimit",
    def = 10,
    needsRestart = false,
    desc =
        "When mapping refs of a group, this limits the amount of 'concurrent' refs to be " +
            "managed. Using high values in combination with specific repository structures may " +
            "become inefficient.")
class GroupCanonicalLimitProp extends SettingsProvider {
}
