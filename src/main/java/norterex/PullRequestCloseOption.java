/*
 * Declares a boolean preference that defaults to false and is described as offering an
 * unconditional Close operation for pull requests.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class PullRequestCloseOption extends @QPropDescB(
		key = "standard.actions.pullRequests.close",
		def = false,
		desc = "Set this option to `true` to offer an unconditional 'Close' operation for pull requests."
) BooleanProperty {
}
