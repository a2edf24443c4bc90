/*
 * Experimental boolean setting, off by default and changeable without a restart, that enables
 * options for triggering commit message generation.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class TriggerOptionsProp extends @QPropDescB(key = "ai.commitMessageGeneration.triggerOptions",
		def = false,
		needsRestart = false,
		experimental = true,
		desc = "Enable options to trigger commit message generation.") BooleanProperty {
}
