/*
 * Declares a boolean setting, on by default and effective without restart, that chooses between
 * display names and account names when showing authors.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class UseDisplayAuthorNamesProp extends @QPropDescB(
  key = "hostingProvider.useDisplayAuthorNames",
  def = true,
  needsRestart = false,
  desc = "Set to `false` to use account names instead of 'display names' when rendering authors."
) BooleanProperty {
}
