/*
 * Declares the boolean setting executable.homebrew with a default of true; the annotation alone
 * holds its key, default and description.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key = "executable.homebrew", def = true, desc = "On macOS, set to `false` to not add the Homebrew directory " +
	"`/opt/homebrew/bin` to the `PATH` of the Git executable.")
class HomebrewProperty extends BooleanProperty {
}
