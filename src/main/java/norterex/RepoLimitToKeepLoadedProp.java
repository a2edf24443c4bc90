/*
 * Setting for how many recent repositories keep controllers loaded: default 5, range 1 to 10, no
 * restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class RepoLimitToKeepLoadedProp extends @QPropDescI(
    key = "standard.repoLimitToKeepLoaded",
    def = 5,
    min = 1,
    max = 10,
    needsRestart = false,
    desc = "Specifies the number of repositories keep loaded in memory."
) SettingsProvider {
}
