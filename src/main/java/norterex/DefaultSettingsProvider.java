/*
 * Declares the integer setting log.graph.commitBatchSize through its annotation: default 1000, at
 * most 100000, applied without restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class DefaultSettingsProvider extends @QPropDescI(
    key = "log.graph.commitBatchSize",
    def = 1000,
    max = 100000,
    needsRestart = false,
    desc = "The number of commits the log graph loads at once"
) SettingsProvider {
}
