/*
 * Declares a boolean setting, off by default, that FilterProcess checks at each start; when true,
 * the filter gets a temporary lfs.storage directory under .git.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key = "core.status.filterProcess.useTemporaryLfsStorage", def = false, needsRestart = false, desc = "Set to `" +
	"true` to use a temporary LFS storage during LFS status operations instead of the default `.git\\/lfs` storage. " +
	"This helps prevent creating redundant or obsolete LFS objects for frequently changing files.")
class FilterTemporaryLfsStorageProperty extends BooleanProperty {
}
