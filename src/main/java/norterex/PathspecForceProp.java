/*
 * Declares "core.pathspecFile.force", default false; when true, PathspecCommand uses
 * --pathspec-from-file whenever it is supported, even if isTooLong says the line fits.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class PathspecForceProp extends com.miratra.q.core.prop.@QPropDescB(key = "core.pathspecFile.force", def = false, desc = "By default, NorteRex will use the --pathspec-file option "
		+ "when invoking Git commands only if the command line would grow too long. Set this "
		+ "option to `true` to force NorteRex using --pathspec-file always (if applicable for "
		+ "the command).", needsRestart = false) BooleanProp {
}
