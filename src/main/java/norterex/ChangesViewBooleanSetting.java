/*
 * Declares a boolean setting, off by default and applied without restart, for comparing binary
 * files as text.
 */
package norterex;

import com.miratra.q.core.prop.BooleanSetting;
import com.miratra.q.core.prop.QPropDescB;

class ChangesViewBooleanSetting extends @QPropDescB(key = "changes.diffBinaryFiles", def = false, needsRestart = false, desc = "If set to `true`, binary files are compared like text files.") BooleanSetting {
}
