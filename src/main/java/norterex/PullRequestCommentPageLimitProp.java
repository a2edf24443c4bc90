/*
 * Declares the comment page limit setting, default 100 pages, also read under an alternate key; 0
 * turns comment reading off.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class PullRequestCommentPageLimitProp extends @QPropDescI(
		key = "azure.pullRequestCommentPageLimit",
		def = 100,
		needsRestart = false,
		alternates = "azure.commentPageLimit",
		desc = "The number of Azure DevOps pull request comment /pages/ to retrieve from the server. Set to `0` to disable comments retrieval entirely."
) SettingsProvider {
}
