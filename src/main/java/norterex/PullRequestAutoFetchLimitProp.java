/*
 * Declares the setting, default 10, that limits how many non-local pull requests one auto-fetch
 * pass examines.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class PullRequestAutoFetchLimitProp extends @QPropDescI(key = "standard.pullRequests.autoFetchLimit", def = 10, needsRestart = false,
	desc = "Specify the maximum number of pull requests to auto-fetch."
) SettingsProvider {
}
