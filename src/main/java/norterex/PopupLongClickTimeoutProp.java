/*
 * Declares the setting "toolbar.popupLongClickTimeout" in milliseconds. It defaults to 500, is
 * bounded to 100 through 10000, and needs no restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class PopupLongClickTimeoutProp extends @QPropDescI(
	key = "toolbar.popupLongClickTimeout",
	def = 500,
	min = 100, // 0.1s
	max = 10000, // 10s
	desc = "This is the time in ms necessary after having clicked the toolbar button until the popup shows up.",
	needsRestart = false) SettingsProvider {}
