package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

/**
 * Symbol drawn as the drop-down indicator. The suggestions are a single comma-separated string of
 * candidate symbols.
 */
class PopupSymbolProp extends @QPropDescS(
	key = "toolbar.popupSymbol",
	desc = "The symbol displayed as an indicator for the additional drop-down menu.",
	suggestions = "\u2304," // DOWN ARROWHEAD
			+ "\u25BC," // BLACK DOWN-POINTING TRIANGLE
			+ "\u25BD," // WHITE DOWN-POINTING TRIANGLE
			+ "\u25BE," // BLACK DOWN-POINTING SMALL TRIANGLE
			+ "\u25BF," // WHITE DOWN-POINTING SMALL TRIANGLE
			+ "\u2026," // HORIZONTAL ELLIPSIS
			+ "\u02C5", // MODIFIER LETTER DOWN ARROWHEAD
	def = "?") StringProperty {}
