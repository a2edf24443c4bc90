/*
 * Declares an experimental setting for the page size of the main query of the user's repositories:
 * 1 to 100, default 100, and no restart needed.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class GitHubRepositoryPageSizeProp extends @QPropDescI(
    key = "github.userQuery.repositoryPageSize",
    min = 1,
    max = 100,
    def = 100,
    needsRestart = false,
    experimental = true,
    desc = "Specifies the page size for the main query of the user's repositories.") SettingsProvider {
}
