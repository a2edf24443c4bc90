package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Deprecated legacy variant of the single-window preference.
 */
class PreferSingleWindowProp extends @QPropDescB(key = "open.preferSingleWindow", def = false, needsRestart = false, deprecated = true,
        desc = "Deprecated legacy variant of the single-window repository-opening preference. Use `open.preferSingleWindow.log`, `open.preferSingleWindow.wt` or `open.preferSingleWindow.std` instead.") BooleanProp {
}
