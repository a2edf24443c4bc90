/*
 * Declares a boolean setting, false by default and applied without a restart, that skips the
 * dialog before checking whether a repository is public.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class HobbySkipPublicCheckProp extends @QPropDescB(
		key = "hobbyLicenseCheck.skipPublicRepositoryVerificationConfirmation",
		def = false,
		needsRestart = false,
		desc = """
				Set to `true` to bypass the confirmation dialog confirming that NorteRex may check if a repository is public.""") BooleanProperty {
}
