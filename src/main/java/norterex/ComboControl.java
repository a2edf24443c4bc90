/*
 * Declares a control that accepts options, each optionally named and possibly marked default.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ComboControl extends ControlProvider {
  void setOption(Comparable option, @Nullable String name, boolean isDefault);
}
