/*
 * Declares the setting that caps how many Mini-Log commits are determined, read under a primary or
 * alternate key, with both default and maximum 100.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class MiniLogMaxCommitsProp extends @QPropDescI(key = "standard.miniLog.maxCommits", alternates = "standard.miniLog.max", def = 100, max = 100,
	needsRestart = false,
	desc = "Specifies the maximum number of Mini-Log commits to determine."
) SettingsProvider {
}
