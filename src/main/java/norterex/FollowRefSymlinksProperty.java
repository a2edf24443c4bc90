/*
 * Declares the boolean setting core.refs.followSymlinks, on by default, experimental and applied
 * without restart, through the annotation on its supertype.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class FollowRefSymlinksProperty extends @QPropDescB(
	key = "core.refs.followSymlinks",
	def = true,
	needsRestart = false,
	experimental = true,
	desc = "Set to `false` to not follow symlinks in `.git/refs`." +
	" Usually you want to follow symlinks, but for certain (network-based) file systems this may be helpful to workaround problems."
) BooleanProperty {
}
