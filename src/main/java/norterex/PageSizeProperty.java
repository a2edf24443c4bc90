/*
 * Declares an integer setting through its annotation: at least 1, 50 by default, and applied
 * without a restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class PageSizeProperty extends @QPropDescI(key = "bitbucket.pullRequestPageSize", min = 1, def = 50, needsRestart = false, desc = "" +
    "The number of pull requests to fetch from Bitbucket with one request."
) SettingsProvider {

}
