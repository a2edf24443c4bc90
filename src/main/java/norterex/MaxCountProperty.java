/*
 * Declares the setting for how many Bitbucket pull request comments are fetched: default 100, 0
 * for none, applied without restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class MaxCountProperty extends @QPropDescI(key = "bitbucket.pullRequestCommentLimit", def = 100, needsRestart = false, desc = "" +
    "The number of Bitbucket pull request comments to retrieve from the server. Set to `0` to disable comments retrieval entirely."
) SettingsProvider {

}
