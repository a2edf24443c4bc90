/*
 * Boolean setting, default true and applied without restart, that lets Azure DevOps entries
 * without a URL match repositories for token authentication.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class AzureTokenAuthProperty
		extends @QPropDescB(key = "azure.cloud.useTokenForRepositoryAuthentication", def = true, needsRestart = false, desc = "For Azure DevOps, use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password.") BooleanProperty {
}
