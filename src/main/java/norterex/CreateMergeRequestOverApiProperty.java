/*
 * Declares the experimental boolean setting, off by default, that makes Create Merge Request use
 * an in-application dialog instead of the browser.
 */
package norterex;

import com.miratra.q.core.prop.BooleanSettingsProvider;
import com.miratra.q.core.prop.QPropDescB;

class CreateMergeRequestOverApiProperty extends @QPropDescB(key = "log.gitlab.createMergeRequestOverAPI", def = false, needsRestart = false, experimental = true, desc = "" +
  "Set to `true` to show a NorteRex-internal dialog when invoking Create Merge Request in a GitLab repository."
) BooleanSettingsProvider {

}
