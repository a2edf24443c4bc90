/*
 * A boolean setting, on by default and applied without a restart, whose key, default and
 * description come from its annotation.
 */
package norterex;

import com.miratra.q.core.prop.BooleanSettingsProvider;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
    key = "log.commitNet.enabled",
    def = true,
    needsRestart = false,
    desc = "If set to `false`, mirrored remotes are not told apart when computing which commits are pushed.")
class EnabledProp extends BooleanSettingsProvider {
}
