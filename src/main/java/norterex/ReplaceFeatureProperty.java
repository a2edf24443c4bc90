package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Boolean setting, on by default, that decides whether git-replace handling is enabled.
 */
class ReplaceFeatureProperty extends @QPropDescB(
		key = "gitimpl.gitReplace",
		def = true,
		desc = "Set to `false` to disable the 'gitreplace' logic."
) BooleanProperty {}
