/*
 * Declares the setting for how many comment pages are read per Bitbucket Server pull request, 100
 * by default and 0 for none, with a stash key as an alternate.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

@QPropDescI(
		key = "bitbucketServer.pullRequestCommentPageLimit",
		def = 100, needsRestart = false,
		desc =
				"" +
				"The number of Bitbucket Server pull request comment /pages/ to retrieve from the server. " +
				"Set to `0` to disable comments retrieval entirely.",
		alternates = "stash.pullRequestCommentPageLimit")
class BitbucketPullRequestCommentPageLimitProp extends SettingsProvider {
}
