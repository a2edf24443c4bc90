/*
 * Boolean setting, default true, that NodeCache reads once to prefer the persistent commit-graph
 * cache.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class CommitGraphProp extends @QPropDescB(key = "nodeCache.useCommitGraph", def = true, desc = "For Log-queries, use Git commit-graphs instead of NorteRex's built-in commit cache implementation.") BooleanProperty {

}
