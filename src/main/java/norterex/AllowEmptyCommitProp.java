/*
 * Boolean setting, off by default and applied without a restart. confirmEmptyCommit checks it
 * alongside the caller's own allowEmpty flag.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class AllowEmptyCommitProp extends com.miratra.q.core.prop.@QPropDescB(
   key = "commit.allowToCreateEmpty",
   def = false,
   needsRestart = false,
   desc = "If `true`, the user can create empty commits (Log and Working Tree window only)."
) BooleanProp {
}
