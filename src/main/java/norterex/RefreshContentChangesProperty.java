/*
 * Declares a boolean setting, on by default and not needing a restart. Its description says
 * turning it off skips content checks for files whose mode changed, at the cost of no longer
 * telling content changes apart from mode changes.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key = "refresh.evaluateContentChangesForModifiedFileMode", def = true, needsRestart = false, desc = "By default, NorteRex will check for file content changes even if the filemode has changed. If there are lots of filemode-only modifications of large files (e.g., LFS files), this may significantly worsen performance compared to command line Git status. In this case, you may set this property to `false`. Note that this will disable the distinction of 'Content' vs. 'File Mode' in the GUI.")
class RefreshContentChangesProperty extends BooleanProperty {
}
