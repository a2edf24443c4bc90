/*
 * Boolean setting, on by default and applied without restart, that controls whether organization
 * repositories are added to the user repository query in both account setup and repository
 * listing.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class IncludeOrganizationsProp extends @QPropDescB(
		key = "github.userQuery.includeOrganizations",
		def = true,
		needsRestart = false,
		experimental = true,
		desc = "*For debugging only!* Set to `false` to drop `organizations` from the GitHub query, which is e.g. used for the Clone wizard."
) BooleanProp {
}
