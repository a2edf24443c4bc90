/*
 * Declares "core.pathspecFile.stdin", default true; when false, PathspecCommand writes pathspecs
 * to a temporary file instead.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class PathspecStdinProp extends com.miratra.q.core.prop.@QPropDescB(
		key = "core.pathspecFile.stdin",
		def = true,
		desc = "Set to `false` to make NorteRex write pathspecs to files instead of passing to "
				+ "Git over stdin.",
		needsRestart = false
) BooleanProp {
}
