/*
 * Declares the 0-or-1 line-ending setting for comparisons: 1 reads CRLF as LF, 0 is the default;
 * no restart needed.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class ChangesViewIntSetting extends @QPropDescI(key = "changes.eolMode", def = 0, min = 0, max = 1, needsRestart = false,
	desc = "If set to 1, CRLF line endings are read as LF when files are compared; 0 compares the line endings as they are."
) SettingsProvider {
}
