/*
 * Declares the commit net walk limit: default 1000, at least 0, counting first-parent steps from
 * HEAD, applied without restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

@QPropDescI(
    key = "log.commitNet.walkLimit",
    def = 1000,
    min = 0,
    needsRestart = false,
    desc = "The maximum number of commits that are followed from HEAD along first parents in the commit net.")
class MaxDepthProp extends SettingsProvider {
}
