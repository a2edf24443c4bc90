/*
 * Declares a boolean setting, on by default and applied without restart, under key
 * gitflow.stopAfterFetchingDivergence, described by its annotation text.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class StopAfterFetchingDivergenceOption
        extends @QPropDescB(key = "gitflow.stopAfterFetchingDivergence", def = true, needsRestart = false, desc = "Stop the current operation after fetching remote commits which are now resulting in a divergence between remote and local branch. Even though Git-Flow can handle such scenarios, it's usually easier to understand the overall operation result when performing the operation in two steps.") BooleanProperty {
}
