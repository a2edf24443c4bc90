/*
 * Experimental setting, off by default; AiRewordingPanel offers "Continue with Description" under
 * manual intervention only when it is on.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class ContinueWithDescriptionOption extends @QPropDescB(key = "ai.commitMessageGeneration.continueWithDescriptionOption",
		def = false,
		needsRestart = false,
		experimental = true,
		desc = "Enable option to edit the commit message concurrently with the AI.") BooleanProperty {
}
