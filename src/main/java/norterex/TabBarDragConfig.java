/*
 * Integer property, default 4, setting how many pixels the mouse must move to count as a drag; no
 * restart needed.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

@QPropDescI(key = "tabbar.minDragDistance", def = 4, needsRestart = false,
    desc = "This value configures how many pixels the mouse needs to be moved to be considered as drag.") class TabBarDragConfig extends IntProperty {
}
