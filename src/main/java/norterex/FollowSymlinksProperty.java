/*
 * Boolean setting, on by default and applied without restart, that decides whether walking the
 * loose objects directory follows symbolic links.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class FollowSymlinksProperty extends @QPropDescB(
	key = "core.objects.followSymlinks",
	def = true,
	needsRestart = false,
	desc = "Set to `false` to not follow symlinks in `.git/objects`. " +
			"Usually you want to follow symlinks, but for certain " +
			"(network-based) file systems this may be helpful to workaround problems."
) BooleanProperty {}
