/*
 * The annotation alone declares the setting log.commitNet.subtreeDepth: its default is 5, its
 * minimum is 0, and it applies without a restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

@QPropDescI(
    key = "log.commitNet.subtreeDepth",
    def = 5,
    min = 0,
    needsRestart = false,
    desc = "The number of first-parent commits the walk from HEAD is extended by (0 disables the extension).")
class SubtreeDepthProp extends SettingsProvider {
}
