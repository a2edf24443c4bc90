/*
 * Declares a boolean setting, on by default and applied without restart, that AzureConfiguration
 * reads when deciding whether to merge site matches.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class AutoDetectProperty extends @QPropDescB(
   key = "azure.autoDetectConfiguration",
   def = true,
   needsRestart = false,
   desc = "Set to `false` to always allow to choose between all available Azure DevOps configurations."
) BooleanProperty {
}
