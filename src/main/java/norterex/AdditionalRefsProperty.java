/*
 * Declares an experimental string setting, bound to the annotated key, that holds extra top-level
 * refs to process; the class body adds nothing to StringProperty.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class AdditionalRefsProperty extends @QPropDescS(
	key = "core.refs.additionalTopLevelRefs",
	experimental = true,
	desc =
		"You can specify a comma-separated list of additional top-level refs which should be processed." +
		" However, there is no guarantee that these refs will appear everywhere in the GUI;" +
		" they may only appear in specific GUI controls." +
		" Example: `JIRI\\_HEAD`"
) StringProperty {
}
