/*
 * Declares the gitimpl.readTreesFirst flag, true by default, entirely through its annotation; the
 * class has no body.
 */
package norterex;

import com.miratra.q.core.prop.FlagProperty;
import com.miratra.q.core.prop.QPropDescB;

class DefaultSettings extends @QPropDescB(
		key = "gitimpl.readTreesFirst",
		def = true,
		desc = "Set to `false` to not fetch missing trees of a partial clone before running a repository task."
) FlagProperty {}
