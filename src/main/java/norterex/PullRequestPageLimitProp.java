/*
 * Declares the pull-request page limit setting: at least 1, default 3 pages, applied without a
 * restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class PullRequestPageLimitProp extends @QPropDescI(
		key = "azure.pullRequestPageLimit",
		min = 1,
		def = 3,
		needsRestart = false,
		desc = "The number of pull requests to fetch from Azure DevOps is limited by /pages/ (one page contains a couple of pull requests)."
) SettingsProvider {
}
