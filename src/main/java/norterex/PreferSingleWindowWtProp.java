/*
 * Boolean property, default false and applied without restart, choosing whether a second launch
 * with a repository path reuses an existing Working Tree window.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class PreferSingleWindowWtProp extends @QPropDescB(key = "open.preferSingleWindow.wt", def = false, needsRestart = false,
        desc = "If `true`, when launching a second instance with a repository path for the Working Tree window, it should be opened in an existing reusable window instead of opening a new one.") BooleanProp {
}
