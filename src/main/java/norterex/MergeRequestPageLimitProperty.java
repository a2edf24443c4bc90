/*
 * Declares the setting, at least 1 and 3 by default, that caps how many pages of merge requests
 * each fetch reads.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class MergeRequestPageLimitProperty extends @QPropDescI(key = "gitlab.mergeRequestPageLimit", min = 1, def = 3, needsRestart = false, desc = "" +
    "The number of merge requests to fetch from GitLab is limited by /pages/ (one page contains a couple of merge requests)."
) SettingsProvider {

}
