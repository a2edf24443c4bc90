/*
 * Declares an experimental integer setting, 1 to 100 and defaulting to 100, for the page size of
 * each organization's repository sub query.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class OrganizationRepoPageSizeProp extends @QPropDescI(
    key = "github.userQuery.organizationRepoPageSize",
    min = 1,
    max = 100,
    def = 100,
    needsRestart = false,
    experimental = true,
    desc = "Specifies the page size for the sub query of the user's organization's repositories.") SettingsProvider {
}
