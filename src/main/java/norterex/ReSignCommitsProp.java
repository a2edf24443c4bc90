/*
 * Declares the boolean setting "reSignCommits" (default true, no restart), whose value
 * completeCommits passes to rewriteCommitMessages.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class ReSignCommitsProp extends com.miratra.q.core.prop.@QPropDescB(key = "ai.commitMessageRewording.reSignCommits",
            def = true,
            needsRestart = false,
            desc = "By default, NorteRex will attempt to re-sign already signed commits when rewording a commit. Set to `false` if reworded commits should remain unsigned.") b
{
}
