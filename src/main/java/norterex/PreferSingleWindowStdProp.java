/*
 * Boolean property, default true and applied without restart, choosing whether a second launch
 * with a repository path reuses an existing Standard window.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class PreferSingleWindowStdProp extends @QPropDescB(key = "open.preferSingleWindow.std", def = true, needsRestart = false,
        desc = "If `true`, when launching a second instance with a repository path for the Standard window, it should be opened in an existing reusable window instead of opening a new one.") BooleanProp {
}
