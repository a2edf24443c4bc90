/*
 * Declares "core.pathspecFile.keep", default false; when true, PathspecCommand leaves its
 * temporary pathspec file undeleted.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class PathspecKeepProp extends com.miratra.q.core.prop.@QPropDescB(
		key = "core.pathspecFile.keep",
		def = false,
		desc = "Set to `true` to keep generated pathspec files present until NorteRex is "
				+ "shutdown.",
		needsRestart = false
) BooleanProp {
}
