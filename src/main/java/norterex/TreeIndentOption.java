/*
 * Boolean setting, off by default and applied without restart, that chooses per-parent leaf
 * indentation over one shared, left-aligned leaf depth.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class TreeIndentOption extends @QPropDescB(
    key = "standard.allBranchesAndTags.treeLikeIndent",
    def = false,
    needsRestart = false,
    desc = "If this option is set to `true` the refs are indented tree-like. Otherwise the refs are left-aligned."
) BooleanProp {
}
