/*
 * Declares, through its annotation, a settings entry for how many repositories double-clicking may
 * keep open at once: default 1, allowed range 1 to 50, applied without restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

@QPropDescI(key = "repositories.maxRepositoriesToOpenByDoubleClick",
        def = 1,
        min = 1,
        max = 50,
        needsRestart = false,
        desc = """
                This option determines how many repositories can be opened at the same time by double-clicking a single repository. If more repositories are tries to open, the earliest opened one will be closed.

                Warning: opening too many repositories can lead to bad performance and increased memory usage!""")
class MaxOpenRepositoriesOption extends SettingsProvider {
}
