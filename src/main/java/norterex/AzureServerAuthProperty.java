/*
 * Declares a boolean preference, off by default and needing no restart. Its key, default and
 * description come entirely from the annotation.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class AzureServerAuthProperty
		extends @QPropDescB(key = "azure.server.useEmptyUserNameForTokenAuthentication", def = false, needsRestart = false, desc = "For Azure DevOps Server (on-premise), pass an empty user name together with the personal access token, instead of 'oauth'.") BooleanProperty {
}
