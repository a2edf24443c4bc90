/*
 * Declares a boolean setting, off by default and applied without restart, under key
 * gitflow.ignoreRemoteHotfixesOnStartOfNewHotfix, described by its annotation text.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class IgnoreRemoteHotfixesOption
        extends @QPropDescB(key = "gitflow.ignoreRemoteHotfixesOnStartOfNewHotfix", def = false, needsRestart = false, desc = "Set the option to `true` to make NorteRex ignore possible remote hotfix branches when ensuring that no hotfix branch exists yet. Ignoring remote hotfixes somewhat undermines Git-Flow's strictness, but it's how Git-Flow AVH currently works.") BooleanProperty {
}
