/*
 * Declares the boolean preference that RepositoryTabs reads to put "* " before the title of a
 * dirty tab. It defaults to false and takes effect without a restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class DenoteWtModificationsProperty extends @QPropDescB(
        key = "standard.tabBar.denoteWtModifications",
        def = false,
        needsRestart = false,
        desc = "Set this option to `true` to denote working tree modifications" +
                " in the Standard window tab bar." +
                " This will only work for repositories which have already been refreshed/loaded" +
                " (which is usually not the case after restarting NorteRex)."
) BooleanProperty {
}
