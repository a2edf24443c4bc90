/*
 * Declares a boolean setting, off by default and applied without a restart, that runs the Git
 * executable with tracing enabled.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key = "executable.trace", def = false, needsRestart = false, desc = "Set to `true` to run the Git executable " +
	"with `GIT_TRACE` and `GIT_TRACE2` enabled.")
class TraceProperty extends BooleanProperty {
}
