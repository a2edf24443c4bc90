/*
 * Boolean property under the key nodecache.subtrees.enabled, defaulting to true;
 * SubtreeOriginCache.enabled reads it once to gate all subtree detection.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class SubtreesEnabledSetting extends @QPropDescB(key = "nodecache.subtrees.enabled", def = true, desc = "Specify whether subtree detection and handling should be enabled. You should turn this off only if you are experiencing significant problems related to subtrees.") BooleanProperty {
}
