/*
 * Declares the setting that caps fetched pull requests by page count, defaulting to 3 and never
 * below 1.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class GitHubPullRequestPageLimit
		extends @QPropDescI(
				key = "github.pullRequestPageLimit",
				min = 1,
				def = 3,
				needsRestart = false,
				desc =
						"The number of pull requests to fetch from GitHub is limited by /pages/ " +
								"(one page contains a couple of pull requests)."
		) SettingsProvider {
}
