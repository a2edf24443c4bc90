/*
 * Declares the boolean setting "toolbar.longClickPopupOnly", off by default and applied without a
 * restart. The annotation on the extended property type carries the whole declaration.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class LongClickPopupOnlyProp extends @QPropDescB(
	key= "toolbar.longClickPopupOnly",
	def = false,
	desc = "Clicking on a toolbar button with additional drop-down menu only should show the" +
			" drop-down menu when clicking and holding the mouse button for a moment." +
			" A short click on any part of the button will invoke the button's default action.",
	needsRestart = false) BooleanProperty {}
