/*
 * Declares the setting for how many pages of pull requests are fetched from Bitbucket Server, at
 * least 1 and 3 by default, with a stash key as an alternate.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

@QPropDescI(
		key = "bitbucketServer.pullRequestPageLimit",
		min = 1, def = 3, needsRestart = false,
		desc =
				"" +
				"The number of pull requests to fetch from Bitbucket Server is limited by /pages/ " +
				"(one page contains a couple of pull requests).",
		alternates = "stash.pullRequestPageLimit")
class BitbucketPullRequestPageLimitProp extends SettingsProvider {
}
