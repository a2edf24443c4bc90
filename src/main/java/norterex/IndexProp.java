/*
 * Declares the boolean setting status.showUntrackedFiles, default true and applied without
 * restart, wholly through the annotation in its extends clause.
 */
package norterex;

import com.miratra.q.core.prop.BooleanPropertyDescriptor;
import com.miratra.q.core.prop.QPropDescB;

final class IndexProp extends @QPropDescB(key = "status.showUntrackedFiles", def = true, needsRestart = false, desc = "If set to `false`, untracked directories are reported without the files in them.") BooleanPropertyDescriptor {
}
