/*
 * Declares an experimental boolean setting, off by default and not needing a restart, whose
 * meaning is carried only by the annotation's key and description.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key = "refresh.ignoreSymlinkModificationsIfUnsupported", def = false, needsRestart = false, experimental = true, desc = "Set this option to `true` to disregard changes in symlinks if the current Git config has symlink support disabled. This may be useful if you are working on a shared working tree on both Windows and Linux.")
class IgnoreSymlinkModificationsProperty extends BooleanProperty {
}
