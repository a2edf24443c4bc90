/*
 * Declares, through the annotation on its supertype, the setting for how many pages of commit
 * comments unrelated to pull requests are fetched; the default 0 leaves this fetching off.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class GitHubCommitCommentPageLimit
		extends @QPropDescI(
				key = "github.commitCommentPageLimit",
				def = 0,
				needsRestart = false,
				desc =
						"The number of /pure/ commit comments to fetch from GitHub is limited by /pages/ " +
								"(one page contains a couple of commit comments). /Pure/ commit comments are not related to a pull request " +
								"and thus are usually not interesting. To disable fetching pure commit comments entirely, set to `0`."
		) SettingsProvider {
}
