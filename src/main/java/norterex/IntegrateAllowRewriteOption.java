/*
 * Declares the boolean setting, default true, that makes Integrate continue instead of showing the
 * push-first dialog when the local feature branch is detected as a complete rewrite of its remote.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class IntegrateAllowRewriteOption extends @QPropDescB(key = "standard.feature.integrate.allowIfCompleteRewriteOfRemoteBranch", def = true, needsRestart = false, desc = "Set this option to `true` to make Integrate offer to rebase onto the trunk branch, if the local feature branch is not equal to the remote branch but has been detected to be a complete rewrite of the remote branch (i.e. without new commits on the remote branch).") BooleanProperty {
}
