/*
 * Declares a boolean setting that is false by default, experimental and applied without restart,
 * for allowing a differently named upstream when creating pull requests through the API.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class AllowDifferentUpstreamNameProp
        extends com.miratra.q.core.prop.@QPropDescB(key = "log.github.createPullRequestAllowDifferentUpstreamName", def = false, needsRestart = false, experimental = true, desc = "Set to `true` to allow the upstream to have a different name when creating a pull request over the API.") BooleanProp
{
}
