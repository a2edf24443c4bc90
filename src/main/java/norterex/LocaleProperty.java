/*
 * A string setting for the locale the Git executable runs with; its getter reports an empty stored
 * value as null.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;
import org.jetbrains.annotations.Nullable;

@QPropDescS(key = "executable.locale", def = "", needsRestart = false, desc = "The locale the Git executable is run with " +
	"(`LC_ALL`). Leave empty to choose it automatically, set to `-` to use the locale of the environment.")
class LocaleProperty extends StringProperty {
	// empty means not set
	@Override
	@Nullable
	public String getValue() {
		final String value = super.getValue();
		// The empty default becomes null, so callers need only test for null.
		return value.isEmpty() ? null : value;
	}
}
