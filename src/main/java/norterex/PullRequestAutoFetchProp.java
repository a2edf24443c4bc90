/*
 * Declares the experimental boolean setting, default true, that turns pull request auto-fetching
 * on or off.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class PullRequestAutoFetchProp extends @QPropDescB(key = "standard.pullRequests.autoFetch", def = true, experimental = true,
	desc = "Set to `true` to auto-fetch pull requests."
) BooleanProperty {
}
