/*
 * Declares an experimental boolean preference, off by default, that switches Create Pull Request
 * to the internal dialog.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class CreatePullRequestOverApiProperty
  extends com.miratra.q.core.prop.@QPropDescB(
    key = "log.github.createPullRequestOverAPI",
    def = false,
    needsRestart = false,
    experimental = true,
    desc = "Set to `true` to show a NorteRex-internal dialog when invoking Create Pull Request in a GitHub repository."
  ) BooleanProperty
{
}
