/*
 * Declares a boolean preference, on by default and needing no restart. As with the sibling
 * property, the annotation carries all its data.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class AzureServerTokenAuthProperty
		extends @QPropDescB(key = "azure.server.useTokenForRepositoryAuthentication", def = true, needsRestart = false, desc = "For Azure DevOps Server (on-premise), use the configured personal access token for repository authentication, instead of asking for a password.") BooleanProperty {
}
