/*
 * Declares a boolean setting, off by default and not needing a restart, that FilterProcess reads
 * per instance to enable protocol tracing.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key = "core.status.filterProcess.protocolLogging", def = false, needsRestart = false, desc = "Set to `" +
	"true` to enable protocol logging (may create huge log files and slow down processing significantly).")
class FilterProtocolLoggingProperty extends BooleanProperty {
}
