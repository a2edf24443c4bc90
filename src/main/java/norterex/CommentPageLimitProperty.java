/*
 * Declares the integer setting for how many pages of merge request comments a refresh fetches;
 * zero turns comment fetching off.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class CommentPageLimitProperty extends @QPropDescI(key = "gitlab.pullRequestCommentPageLimit", def = 100, needsRestart = false, desc = "" +
    "The number of GitLab merge request comment /pages/ to retrieve from the server. Set to `0` to disable comments retrieval entirely."
) SettingsProvider {

}
