/*
 * Declares a string setting, changeable without restart, holding comma-separated remote key names;
 * RemoteInfo skips a remote that has no URL when all its keys are in it.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class IgnoredUrllessConfigNamesOption extends @QPropDescS(
        key = "core.remote.configNamesToIgnoreForUrlLessRemotes",
        needsRestart = false,
        desc = "By default, NorteRex will display any 'remote' that is configured. You can specify certain attributes, like `tagopt`, which will not be taken into account if the remote is otherwise empty. Names have to be separated by comma (`,`)."
) StringProperty {
}
