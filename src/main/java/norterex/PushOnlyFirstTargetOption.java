/*
 * Declares a boolean setting, false by default, changeable without restart and also read under an
 * alternate key; when true, RemoteInfo.getPushTargets stops at the first push target it finds.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class PushOnlyFirstTargetOption extends @QPropDescB(
        key = "core.push.onlyToFirstMatchingTarget",
        def = false,
        needsRestart = false,
        desc = "By default, NorteRex will push to all branches which have been declared by (multiple) `remote.<name>.push` declarations (like command line Git does). To make NorteRex stop after pushing to the first branch, set this option to `true`.",
        alternates = "push.onlyToFirstMatchingTarget"
) BooleanProperty {
}
