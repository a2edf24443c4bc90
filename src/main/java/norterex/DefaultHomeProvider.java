/*
 * Declares the executable.home string property, which defaults to empty, and reports an empty
 * value as null so callers can tell an unset home from a real one.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;
import org.jetbrains.annotations.Nullable;

@QPropDescS(key = "executable.home", def = "", desc = "The home directory (`HOME`) for the Git executable; on Windows " +
	"`$USERPROFILE` stands for the user's profile directory. Leave empty to use the default.")
class DefaultHomeProvider extends StringProperty {
	// empty means not set
	@Override
	@Nullable
	public String getValue() {
		final String value = super.getValue();
		return value.isEmpty() ? null : value;
	}
}
