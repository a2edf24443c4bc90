/*
 * A setting, true by default, that decides whether the commit message formatter wraps the
 * description at 72 columns.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class WrapDescriptionProperty extends @QPropDescB(
		key = "ai.commitMessageGeneration.wrapDescription",
		def = true,
		needsRestart = false,
		desc = "Specifies whether the generated commit message description should be wrapped at 72 characters, "
				+ "as recommended by Git commit message guidelines."
) BooleanProperty {
}
