/*
 * Boolean property, default false and applied without restart, choosing whether a second launch
 * with a repository path reuses an existing Log window.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class PreferSingleWindowLogProp extends @QPropDescB(key = "open.preferSingleWindow.log", def = false, needsRestart = false,
        desc = "If `true`, when launching a second instance with a repository path for the Log window, it should be opened in an existing reusable window instead of opening a new one.") BooleanProp {
}
