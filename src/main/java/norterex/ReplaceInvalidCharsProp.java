/*
 * Declares the setting replaceInvalid reads, defaulting to an underscore; changes apply without a
 * restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class ReplaceInvalidCharsProp extends @QPropDescS(
		key = "branch.replaceInvalidCharsWith",
		def = "_",
		desc = "The character used to replace invalid characters when entering a branch or tag name.",
		needsRestart = false
) StringProperty {
}
