package norterex;

import org.jetbrains.annotations.Nullable;

public interface ComboControl extends ControlHolder2 {
  void setOption(Comparable option, @Nullable String name, boolean isDefault);
}
