/*
 * Declares a boolean setting, off by default and applied without restart, under key
 * gitflow.ignoreRemoteReleasesOnStartOfNewRelease, described by its annotation text.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class IgnoreRemoteReleasesOption
        extends @QPropDescB(key = "gitflow.ignoreRemoteReleasesOnStartOfNewRelease", def = false, needsRestart = false, desc = "Set the option to `true` to make NorteRex ignore possible remote hotfix releases when ensuring that no release branch exists yet. Ignoring remote releases somewhat undermines Git-Flow's strictness, but it's how Git-Flow AVH currently works.") BooleanProperty {
}
