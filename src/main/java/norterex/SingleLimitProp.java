package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

/**
 * Default single limit for TagGroupingOptions; caps the collector's ungrouped refs when merging.
 */
@QPropDescI(
    key = "taggrouping.singleLimit",
    def = 100,
    needsRestart = false,
    desc =
        "When mapping refs, this limits the amount of 'concurrent' refs to be " +
            "managed. Using high values in combination with specific repository structures " +
            "may become inefficient.")
class SingleLimitProp extends SettingsProvider {
}
